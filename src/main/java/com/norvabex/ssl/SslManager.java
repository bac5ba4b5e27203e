/*
 * Provides a TLS server socket factory backed by a self-signed RSA certificate, which is kept in a
 * BKS keystore file "server.bks" in the app's files directory. getSSLServerSocketFactory loads
 * that keystore, or builds a new key pair and certificate and writes a fresh file when the file is
 * missing or fails to load. The keystore and its single private-key entry share one fixed password
 * held in keystorePassword. regenerateCert deletes the file and writes a new keystore, so the next
 * factory request serves a new certificate.
 */
package com.norvabex.ssl;

import kotlin.io.CloseableKt;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SslManager {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "SslManager";
    private final Context context;
    private final File keystoreFile;
    /**
     * Serves as both the keystore password and the key-entry password, so KeyManagerFactory.init
     * can unlock the key with it.
     */
    private final char[] keystorePassword;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public SslManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.keystoreFile = new File(context.getFilesDir(), "server.bks");
        char[] charArray = "norvabex_ssl".toCharArray();
        Intrinsics.checkNotNullExpressionValue(charArray, "this as java.lang.String).toCharArray()");
        this.keystorePassword = charArray;
    }

    /**
     * Generates a key pair and certificate, stores them under alias "server" and overwrites the
     * keystore file. Any failure, checked or not, is rethrown unchanged through sneakyThrow.
     */
    private final KeyStore createKeystore() {
        try {
            KeyPair keyPair = generateKeyPair();
            X509Certificate certificate = generateCert(keyPair);
            KeyStore keyStore = KeyStore.getInstance("BKS");
            // Loading from a null stream creates an empty keystore that entries can be added to.
            keyStore.load(null, this.keystorePassword);
            // The chain has one element because the certificate signs itself.
            keyStore.setKeyEntry("server", keyPair.getPrivate(), this.keystorePassword, new X509Certificate[]{certificate});
            FileOutputStream fileOutputStream = new FileOutputStream(this.keystoreFile);
            try {
                keyStore.store(fileOutputStream, this.keystorePassword);
            } catch (Throwable th) {
                // Closes the stream with the store failure attached as the cause context, then
                // rethrows that original failure.
                CloseableKt.closeFinally(fileOutputStream, th);
                throw th;
            }
            CloseableKt.closeFinally(fileOutputStream, null);
            Log.i(TAG, "New self-signed cert created");
            return keyStore;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * The subject and issuer are the same name and the signature uses the key pair's own private
     * key, so the certificate is self-signed.
     */
    private final X509Certificate generateCert(KeyPair keyPair) throws CertificateException, OperatorCreationException {
        X500Name x500Name = new X500Name("CN=A-SWDAV,O=A-SWDAV,C=US");
        // The serial number is the current time in milliseconds, so certificates created at
        // different moments get different serials.
        BigInteger serial = BigInteger.valueOf(System.currentTimeMillis());
        // notBefore is set 86,400,000 ms earlier, which is 24 × 3,600,000 ms, or one day.
        Date date = new Date(System.currentTimeMillis() - 86400000);
        // notAfter is 315,360,000,000 ms later, which is 3,650 days × 86,400,000 ms, or ten
        // 365-day years.
        Date date2 = new Date(System.currentTimeMillis() + 315360000000L);
        X509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(x500Name, serial, date, date2, x500Name, keyPair.getPublic());
        ContentSigner signer = new JcaContentSignerBuilder("SHA256WithRSA").build(keyPair.getPrivate());
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(certBuilder.build(signer));
        Intrinsics.checkNotNullExpressionValue(certificate, "JcaX509CertificateConver…ertBuilder.build(signer))");
        return certificate;
    }

    private final KeyPair generateKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        // Uses a 2048-bit modulus with a fresh SecureRandom.
        keyPairGenerator.initialize(2048, new SecureRandom());
        KeyPair keyPair = keyPairGenerator.generateKeyPair();
        Intrinsics.checkNotNullExpressionValue(keyPair, "gen.generateKeyPair()");
        return keyPair;
    }

    /**
     * Reads the existing keystore when possible. Any exception during the load, such as unreadable
     * data or a password mismatch, replaces the file with a newly generated keystore, so the
     * certificate changes. Failures inside createKeystore still propagate to the caller.
     */
    private final KeyStore loadOrCreateKeystore() {
        if (!this.keystoreFile.exists()) {
            return createKeystore();
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            FileInputStream fileInputStream = new FileInputStream(this.keystoreFile);
            try {
                keyStore.load(fileInputStream, this.keystorePassword);
            } catch (Throwable th) {
                CloseableKt.closeFinally(fileInputStream, th);
                throw th;
            }
            CloseableKt.closeFinally(fileInputStream, null);
            return keyStore;
        } catch (Exception e) {
            Log.w(TAG, "Corrupt keystore, regenerating", e);
            return createKeystore();
        }
    }

    /**
     * Checks only that the file exists, not that it can be loaded with the password.
     */
    public final boolean certExists() {
        return this.keystoreFile.exists();
    }

    public final SSLServerSocketFactory getSSLServerSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        KeyStore keyStore = loadOrCreateKeystore();
        // The platform's default key-manager algorithm presents the "server" key entry during
        // handshakes.
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, this.keystorePassword);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null trust managers and a null SecureRandom make the context use the installed defaults.
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        SSLServerSocketFactory serverSocketFactory = sslContext.getServerSocketFactory();
        Intrinsics.checkNotNullExpressionValue(serverSocketFactory, "ssl.serverSocketFactory");
        return serverSocketFactory;
    }

    public final void regenerateCert() {
        // The delete result is ignored; createKeystore overwrites the file either way.
        this.keystoreFile.delete();
        createKeystore();
        Log.i(TAG, "SSL cert regenerated");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is unchecked, so the original Throwable is thrown as it
        // is. The RuntimeException return type only lets callers write "throw sneakyThrow(...)" so
        // the compiler sees the branch end.
        throw (T) thrown;
    }
}
