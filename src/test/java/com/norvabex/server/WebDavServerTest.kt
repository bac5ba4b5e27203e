/*
 * Exercises WebDavServer over real sockets on a free loopback port, serving a temporary root that
 * holds folder "a b" with c.txt containing "hello". Each test starts the server, sends hand-built
 * HTTP/1.1 requests through req, and checks status codes, headers, bodies and the files on disk.
 * req sends admin:admin unless told otherwise, and switches to TLS once ssl is set. tearDown stops
 * the server and deletes the root.
 */
package com.norvabex.server

import com.norvabex.auth.User
import com.norvabex.auth.UserManager
import com.norvabex.service.AndroidAssetsProvider
import com.norvabex.settings.AppSettings
import com.norvabex.ssl.SslManager
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.KeyStore
import java.security.Security
import java.util.Base64
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WebDavServerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val settings = AppSettings(app)
    private val users = UserManager(app)
    private val root = Files.createTempDirectory("dav").toFile()
    /**
     * Binding port 0 lets the OS pick a free port, which is released at once so that the server
     * can bind it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val server = WebDavServer(settings, users, SslManager(app), AndroidAssetsProvider(app))
    /**
     * Null except in the https test; when set, req opens TLS sockets.
     */
    private var ssl: SSLContext? = null

    /**
     * status is the three-digit code from the status line, head the header block, body everything
     * after the blank line.
     */
    private class Reply(val status: Int, val head: String, val body: String)

    @Before
    fun setUp() {
        /**
         * Written before start, because start reads interface, port and root from the settings
         * each time.
         */
        settings.setNetworkInterface("127.0.0.1")
        settings.setPort(port)
        settings.setServerRootPath(root.path)
        File(root, "a b").mkdir()
        File(root, "a b/c.txt").writeText("hello")
    }

    @After
    fun tearDown() {
        server.stop()
        root.deleteRecursively()
    }

    private fun start() = assertTrue(server.start().isSuccess)

    /** One request on its own connection; [auth] is "user:password" or null. */
    private fun req(method: String, path: String, vararg headers: String, body: String = "", auth: String? = "admin:admin"): Reply {
        (ssl?.socketFactory?.createSocket("127.0.0.1", port) ?: Socket("127.0.0.1", port)).use { socket ->
            val head = StringBuilder("$method $path HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n")
            // Always sent, even as 0, because the server reads the body only by Content-Length; a
            // PUT without it would write an empty file.
            head.append("Content-Length: ${body.toByteArray().size}\r\n")
            if (auth != null) head.append("Authorization: Basic ${Base64.getEncoder().encodeToString(auth.toByteArray())}\r\n")
            headers.forEach { head.append(it).append("\r\n") }
            // Connection: close makes the server close the socket after the reply, so readBytes
            // ends at EOF.
            socket.getOutputStream().write((head.append("\r\n").toString() + body).toByteArray())
            // limit 2 splits only at the first blank line, so a body containing CRLFCRLF stays
            // whole.
            val (h, b) = socket.getInputStream().readBytes().toString(Charsets.UTF_8).split("\r\n\r\n", limit = 2)
            // For "HTTP/1.1 207 Multi-Status", characters 9 to 11 are "207".
            return Reply(h.substring(9, 12).toInt(), h, b)
        }
    }

    @Test
    fun options() {
        start()
        val r = req("OPTIONS", "/")
        assertEquals(200, r.status)
        assertTrue(r.head.contains("DAV: 1") && r.head.contains("Allow: ") && r.head.contains("PROPFIND"))
    }

    @Test
    fun propfind() {
        start()
        // Depth 1 on the root yields the root and "a b": two responses, counted as split pieces
        // minus one.
        var r = req("PROPFIND", "/", "Depth: 1")
        assertEquals(207, r.status)
        assertTrue(r.body.contains("<D:multistatus xmlns:D=\"DAV:\">"))
        assertEquals(2, r.body.split("<D:response>").size - 1)
        assertTrue(r.body.contains("<D:href>/a%20b/</D:href>") && r.body.contains("<D:collection/>"))
        r = req("PROPFIND", "/a%20b/", "Depth: 0")
        assertEquals(1, r.body.split("<D:response>").size - 1)
        // No Depth header is answered like depth 1, and a path without the trailing slash resolves
        // to the same folder.
        r = req("PROPFIND", "/a%20b")
        assertTrue(r.body.contains("<D:href>/a%20b/c.txt</D:href>"))
        // Length 5 is "hello"; the type is guessed from the .txt name.
        assertTrue(r.body.contains("<D:getcontentlength>5</D:getcontentlength>"))
        assertTrue(r.body.contains("<D:getcontenttype>text/plain</D:getcontenttype>"))
        assertTrue(r.body.contains("<D:getlastmodified>") && r.body.contains("GMT</D:getlastmodified>"))
        assertTrue(r.body.contains("<D:status>HTTP/1.1 200 OK</D:status>"))
        assertEquals(404, req("PROPFIND", "/none").status)
    }

    @Test
    fun getAndHead() {
        start()
        var r = req("GET", "/a%20b/c.txt")
        assertEquals(200, r.status)
        assertEquals("hello", r.body)
        for (h in listOf("Content-Type: text/plain", "Content-Length: 5", "Last-Modified: ")) assertTrue(r.head.contains(h))
        // HEAD still announces the length, but the body is empty.
        r = req("HEAD", "/a%20b/c.txt")
        assertEquals(200, r.status)
        assertTrue(r.head.contains("Content-Length: 5"))
        assertEquals("", r.body)
        assertEquals(404, req("GET", "/none.txt").status)
        // A folder GET serves the bundled index.html asset rather than a listing.
        r = req("GET", "/a%20b/")
        assertEquals(200, r.status)
        assertTrue(r.head.contains("Content-Type: text/html") && r.body.contains("PROPFIND"))
    }

    @Test
    fun putDeleteMkcol() {
        start()
        // The first PUT creates the file (201); the second replaces its content (204).
        assertEquals(201, req("PUT", "/n.txt", body = "abc").status)
        assertEquals(204, req("PUT", "/n.txt", body = "de").status)
        assertEquals("de", File(root, "n.txt").readText())
        assertEquals(409, req("PUT", "/none/n.txt", body = "x").status)
        assertEquals(201, req("MKCOL", "/d").status)
        assertTrue(File(root, "d").isDirectory)
        assertEquals(405, req("MKCOL", "/d").status)
        assertEquals(409, req("MKCOL", "/none/d").status)
        assertEquals(204, req("DELETE", "/a%20b").status)
        assertFalse(File(root, "a b").exists())
        assertEquals(404, req("DELETE", "/a%20b").status)
        assertEquals(403, req("DELETE", "/").status)
        assertTrue(root.isDirectory)
    }

    @Test
    fun copyMoveProppatch() {
        start()
        // From a full URL only the path after the host is kept, here "/x".
        assertEquals(201, req("COPY", "/a%20b", "Destination: http://127.0.0.1:$port/x").status)
        assertEquals("hello", File(root, "x/c.txt").readText())
        // The target exists: Overwrite F refuses with 412, Overwrite T deletes it and copies again
        // (204).
        assertEquals(412, req("COPY", "/a%20b", "Destination: /x", "Overwrite: F").status)
        assertEquals(204, req("COPY", "/a%20b", "Destination: /x", "Overwrite: T").status)
        // %2B decodes to '+', so the file is "a b/d+e.txt".
        assertEquals(201, req("MOVE", "/x/c.txt", "Destination: /a%20b/d%2Be.txt").status)
        assertFalse(File(root, "x/c.txt").exists())
        assertTrue(File(root, "a b/d+e.txt").isFile)
        assertEquals(412, req("MOVE", "/a%20b/c.txt", "Destination: /a%20b/d%2Be.txt", "Overwrite: F").status)
        assertEquals(409, req("MOVE", "/x", "Destination: /none/x").status)
        // "/../x" resolves outside the root and is refused before any existence check.
        assertEquals(403, req("COPY", "/x", "Destination: /../x").status)
        // Z:a is a direct child of D:prop and gets reported, while its child Z:b does not; c has
        // no namespace and comes back with xmlns="".
        val update = "<D:propertyupdate xmlns:D=\"DAV:\" xmlns:Z=\"urn:z\"><D:set><D:prop><Z:a><Z:b/></Z:a></D:prop></D:set>" +
            "<D:remove><D:prop><c/></D:prop></D:remove></D:propertyupdate>"
        val r = req("PROPPATCH", "/x", body = update)
        assertEquals(207, r.status)
        assertTrue(r.body.contains("<D:href>/x/</D:href><D:propstat><D:prop><a xmlns=\"urn:z\"/><c xmlns=\"\"/></D:prop>" +
            "<D:status>HTTP/1.1 403 Forbidden</D:status>"))
        // An unclosed tag makes the parser throw, which gives 400.
        assertEquals(400, req("PROPPATCH", "/x", body = "<D:prop").status)
        assertEquals(404, req("PROPPATCH", "/none", body = update).status)
    }

    @Test
    fun authAndRights() {
        start()
        var r = req("PROPFIND", "/", auth = null)
        assertEquals(401, r.status)
        assertTrue(r.head.contains("WWW-Authenticate: Basic realm="))
        assertEquals(401, req("PROPFIND", "/", auth = "admin:wrong").status)
        // Positional flags: not admin, canRead true, canWrite false, canList true.
        users.addUser(User("u", users.hashPassword("p"), false, true, false, true))
        // PROPFIND needs canList and a file GET needs canRead; PUT, DELETE and PROPPATCH need
        // canWrite and so get 403.
        assertEquals(207, req("PROPFIND", "/", auth = "u:p").status)
        assertEquals(200, req("GET", "/a%20b/c.txt", auth = "u:p").status)
        assertEquals(403, req("PUT", "/n.txt", body = "x", auth = "u:p").status)
        assertEquals(403, req("DELETE", "/a%20b", auth = "u:p").status)
        assertEquals(403, req("PROPPATCH", "/a%20b", body = "<D:propertyupdate xmlns:D=\"DAV:\"/>", auth = "u:p").status)
        // With auth off, no user is looked up, so rights checks are skipped too.
        settings.setRequireAuth(false)
        assertEquals(201, req("PUT", "/n.txt", body = "x", auth = null).status)
    }

    @Test
    fun pathOutsideRootRefused() {
        // A file placed next to the root, not inside it.
        File(root.parentFile, root.name + "-out.txt").apply { writeText("secret") }.deleteOnExit()
        start()
        assertEquals(403, req("GET", "/../${root.name}-out.txt").status)
        // The request URI is percent-decoded first, so %2e%2e becomes ".." and is refused like the
        // plain form.
        assertEquals(403, req("GET", "/%2e%2e/${root.name}-out.txt").status)
    }

    @Test
    fun startStop() {
        // Holding the port makes start fail at bind; httpd stays null, so isRunning is false.
        ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).use {
            assertTrue(server.start().isFailure)
            assertFalse(server.isRunning())
        }
        start()
        assertTrue(server.isRunning())
        server.stop()
        assertFalse(server.isRunning())
    }

    @Test
    fun https() {
        // BKS needs a provider; Bouncy Castle is added only when none supplies it.
        if (runCatching { KeyStore.getInstance("BKS") }.isFailure) Security.addProvider(BouncyCastleProvider())
        settings.setUseSSL(true)
        start()
        val store = KeyStore.getInstance("BKS")
        File(app.filesDir, "server.bks").inputStream().use { store.load(it, "norvabex_ssl".toCharArray()) }
        val cert = store.getCertificate("server")
        // A trust store holding only this certificate, so the handshake succeeds only if the
        // server presents it.
        val trusted = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null); setCertificateEntry("server", cert) }
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
        ssl = SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }
        (ssl!!.socketFactory.createSocket("127.0.0.1", port) as SSLSocket).use {
            it.startHandshake()
            assertEquals(cert, it.session.peerCertificates[0])
        }
        // With ssl set, req now goes over TLS.
        assertEquals(207, req("PROPFIND", "/", "Depth: 0").status)
    }
}
