package com.norvabex.server

import android.util.Xml
import com.norvabex.auth.User
import com.norvabex.auth.UserManager
import com.norvabex.settings.AppSettings
import com.norvabex.ssl.SslManager
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.Response.Status
import fi.iki.elonen.NanoHTTPD.newFixedLengthResponse
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.xmlpull.v1.XmlPullParser

/** WebDAV class 1 server on NanoHTTPD that serves the root folder from [AppSettings]. */
class WebDavServer(
    private val settings: AppSettings,
    private val userManager: UserManager,
    private val sslManager: SslManager,
    private val assets: AssetsProvider,
) {
    private var httpd: NanoHTTPD? = null

    /** Reads address, port, TLS and root folder from the settings on every start. */
    @JvmName("start_d1pmJ48")
    fun start(): Result<Unit> = runCatching {
        val root = settings.serverRootDir.canonicalFile
        val server = object : NanoHTTPD(settings.networkInterface, settings.port) {
            override fun serve(session: IHTTPSession): Response = handle(session, root)

            // Gzip would drop the Content-Length header that WebDAV clients rely on
            override fun useGzipWhenAccepted(r: Response): Boolean = false
        }
        if (settings.useSSL) {
            server.makeSecure(sslManager.sslServerSocketFactory, null)
        }
        // Throws the bind error, e.g. when the port is taken
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        httpd = server
    }

    fun stop() {
        httpd?.stop()
        httpd = null
    }

    fun isRunning(): Boolean = httpd != null

    private fun handle(session: IHTTPSession, root: File): Response {
        val body = Body(session.inputStream, session.headers["content-length"]?.toLongOrNull() ?: 0L)
        val response = dispatch(session, root, body)
        // NanoHTTPD keeps the connection open, so whatever the handler left of the body is skipped
        body.copyTo(null)
        return response
    }

    private fun dispatch(session: IHTTPSession, root: File, body: Body): Response {
        val method = session.method
        var user: User? = null
        if (settings.requireAuth) {
            user = userManager.authenticateBasic(session.headers["authorization"] ?: "")
            if (user == null) {
                return status(Status.UNAUTHORIZED).apply { addHeader("WWW-Authenticate", "Basic realm=\"WebDAV\"") }
            }
        }
        val file = resolve(root, session.uri) ?: return status(Status.FORBIDDEN)
        if (user != null && !user.isAdmin && !allowed(user, method, file)) return status(Status.FORBIDDEN)
        return when (method) {
            Method.OPTIONS -> status(Status.OK).apply {
                addHeader("DAV", "1")
                addHeader("Allow", "OPTIONS, GET, HEAD, PUT, DELETE, PROPFIND, PROPPATCH, MKCOL, COPY, MOVE")
                addHeader("MS-Author-Via", "DAV")
            }
            Method.PROPFIND -> propfind(root, file, session.headers["depth"])
            Method.PROPPATCH -> proppatch(root, file, body)
            Method.GET, Method.HEAD -> get(file, method == Method.HEAD)
            Method.PUT -> put(file, body)
            Method.DELETE -> when {
                !file.exists() -> status(Status.NOT_FOUND)
                // The served folder itself stays, or every later request would find nothing
                file == root -> status(Status.FORBIDDEN)
                file.deleteRecursively() -> status(Status.NO_CONTENT)
                else -> status(Status.INTERNAL_ERROR)
            }
            Method.MKCOL -> when {
                file.exists() -> status(Status.METHOD_NOT_ALLOWED)
                file.parentFile?.isDirectory != true -> status(Status.CONFLICT)
                file.mkdir() -> status(Status.CREATED)
                else -> status(Status.INTERNAL_ERROR)
            }
            Method.COPY, Method.MOVE -> copyOrMove(session, root, file, method == Method.MOVE)
            else -> status(Status.METHOD_NOT_ALLOWED)
        }
    }

    private fun allowed(user: User, method: Method, file: File): Boolean = when (method) {
        Method.PROPFIND -> user.canList
        // GET of a folder is the web page, which lists it
        Method.GET, Method.HEAD -> if (file.isDirectory) user.canList else user.canRead
        Method.PUT, Method.DELETE, Method.MKCOL, Method.COPY, Method.MOVE, Method.PROPPATCH -> user.canWrite
        else -> true
    }

    /** Maps a decoded request path into [root], or returns null when it would leave it. */
    private fun resolve(root: File, path: String): File? {
        val file = File(root, path).canonicalFile
        return if (file.startsWith(root)) file else null
    }

    private fun propfind(root: File, file: File, depth: String?): Response {
        if (!file.exists()) return status(Status.NOT_FOUND)
        // A missing depth or "infinity" is answered like depth 1
        val files = if (depth == "0" || !file.isDirectory) {
            listOf(file)
        } else {
            listOf(file) + file.listFiles().orEmpty().sortedBy { it.name }
        }
        val xml = StringBuilder(MULTISTATUS)
        for (f in files) {
            xml.append("<D:response><D:href>").append(href(root, f)).append("</D:href><D:propstat><D:prop>")
            xml.append("<D:displayname>").append(escape(f.name)).append("</D:displayname>")
            if (f.isDirectory) {
                xml.append("<D:resourcetype><D:collection/></D:resourcetype>")
            } else {
                xml.append("<D:resourcetype/><D:getcontentlength>").append(f.length()).append("</D:getcontentlength>")
                xml.append("<D:getcontenttype>").append(escape(contentType(f))).append("</D:getcontenttype>")
            }
            xml.append("<D:getlastmodified>").append(httpDate(f.lastModified())).append("</D:getlastmodified>")
            xml.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n")
        }
        xml.append("</D:multistatus>\n")
        return newFixedLengthResponse(Status.MULTI_STATUS, XML, xml.toString())
    }

    /**
     * The server keeps no properties, so each property that the request sets or removes is
     * answered 403 (RFC 4918, 9.2); a body that is not XML gets 400.
     */
    private fun proppatch(root: File, file: File, body: Body): Response {
        if (!file.exists()) return status(Status.NOT_FOUND)
        val xml = StringBuilder(MULTISTATUS)
        xml.append("<D:response><D:href>").append(href(root, file)).append("</D:href><D:propstat><D:prop>")
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        parser.setInput(ByteArrayInputStream(ByteArrayOutputStream().also { body.copyTo(it) }.toByteArray()), null)
        // The properties are the children of each DAV: prop element
        var propDepth = -1
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                if (parser.depth == propDepth + 1) {
                    xml.append("<").append(parser.name).append(" xmlns=\"").append(escape(parser.namespace)).append("\"/>")
                } else if (parser.namespace == "DAV:" && parser.name == "prop") {
                    propDepth = parser.depth
                }
            }
        } catch (e: Exception) {
            return status(Status.BAD_REQUEST)
        }
        xml.append("</D:prop><D:status>HTTP/1.1 403 Forbidden</D:status></D:propstat></D:response>\n</D:multistatus>\n")
        return newFixedLengthResponse(Status.MULTI_STATUS, XML, xml.toString())
    }

    private fun get(file: File, head: Boolean): Response {
        if (file.isDirectory) {
            val page = assets.readWebAsset("index.html") ?: return status(Status.NOT_FOUND)
            return fixed(assets.webAssetMimeType("index.html"), ByteArrayInputStream(page), page.size.toLong(), head)
        }
        if (!file.isFile) return status(Status.NOT_FOUND)
        return fixed(contentType(file), if (head) null else FileInputStream(file), file.length(), head).apply {
            addHeader("Last-Modified", httpDate(file.lastModified()))
        }
    }

    /**
     * NanoHTTPD 2.3.1 sends the body on HEAD too, so HEAD gets an empty stream that still
     * announces [length].
     */
    private fun fixed(type: String, data: InputStream?, length: Long, head: Boolean): Response =
        newFixedLengthResponse(Status.OK, type, if (head) ByteArrayInputStream(ByteArray(0)) else data, length)

    private fun put(file: File, body: Body): Response {
        if (file.isDirectory) return status(Status.METHOD_NOT_ALLOWED)
        if (file.parentFile?.isDirectory != true) return status(Status.CONFLICT)
        val existed = file.exists()
        FileOutputStream(file).use { body.copyTo(it) }
        return status(if (existed) Status.NO_CONTENT else Status.CREATED)
    }

    private fun copyOrMove(session: IHTTPSession, root: File, file: File, move: Boolean): Response {
        val destination = session.headers["destination"] ?: return status(Status.BAD_REQUEST)
        // Either a full URL or an absolute path; '+' stays a plus sign
        val path = if ("://" in destination) {
            "/" + destination.substringAfter("://").substringAfter('/', "")
        } else {
            destination
        }
        val target = resolve(root, URLDecoder.decode(path.replace("+", "%2B"), "UTF-8")) ?: return status(Status.FORBIDDEN)
        if (!file.exists()) return status(Status.NOT_FOUND)
        // Onto itself or into its own subtree the copy would never end
        if (target.startsWith(file)) return status(Status.FORBIDDEN)
        if (target.parentFile?.isDirectory != true) return status(Status.CONFLICT)
        val existed = target.exists()
        if (existed) {
            if (session.headers["overwrite"].equals("F", ignoreCase = true)) return status(Status.PRECONDITION_FAILED)
            target.deleteRecursively()
        }
        if (move) {
            if (!file.renameTo(target)) return status(Status.INTERNAL_ERROR)
        } else {
            file.copyRecursively(target)
        }
        return status(if (existed) Status.NO_CONTENT else Status.CREATED)
    }

    /** Absolute path of [file] below [root], percent-encoded per segment; folders end in '/'. */
    private fun href(root: File, file: File): String {
        val segments = file.toRelativeString(root).split(File.separatorChar).filter { it.isNotEmpty() }
        val path = segments.joinToString("") { "/" + URLEncoder.encode(it, "UTF-8").replace("+", "%20") }
        return if (file.isDirectory) "$path/" else path
    }

    private fun contentType(file: File): String =
        URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"

    /** RFC 1123 date in GMT; SimpleDateFormat is not thread-safe, hence one per call. */
    private fun httpDate(ms: Long): String =
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT") }
            .format(Date(ms))

    private fun escape(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /** An empty response, so that 204 carries no body. */
    private fun status(status: Status): Response = newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, "")

    /** The request body: [left] bytes by Content-Length. */
    private class Body(private val input: InputStream, private var left: Long) {
        /** Copies the rest of the body to [out], or skips it when [out] is null. */
        fun copyTo(out: OutputStream?) {
            val buf = ByteArray(8 * 1024)
            while (left > 0) {
                val n = input.read(buf, 0, minOf(buf.size.toLong(), left).toInt())
                if (n < 0) break
                out?.write(buf, 0, n)
                left -= n
            }
        }
    }

    private companion object {
        const val XML = "application/xml; charset=utf-8"
        const val MULTISTATUS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">\n"
    }
}
