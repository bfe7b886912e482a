/*
 * Computes MD5 fingerprints of the certificates that signed an APK. collectSignatures opens the
 * archive as a JarFile and has loadCertificates read AndroidManifest.xml to its end so that the
 * entry's certificates become available. It then wraps each certificate in a Signature and hashes
 * it with certificateMd5, which parses it as X.509 and hex-encodes the digest.
 */
package com.solravia.library.b;

import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 签名工具
 */
public class SignatureUtil {

    /**
     * 收集APK文件的签名信息
     * @param file apk文件
     * @return 签名的MD5Set
     * @throws IOException 关闭文件失败时会抛出该异常
     */
    public static Set<String> collectSignatures(File file) throws IOException {
        // Any failure while opening or reading is printed and swallowed, so an unreadable or
        // unsigned file yields an empty set; only closing the JarFile can throw.
        Set<String> signs = new HashSet<String>();
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(file);
            JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
            byte[] readBuffer = new byte[8192];
            Certificate[] certs = loadCertificates(jarFile, jarEntry, readBuffer);
            if (certs != null) {
                for (Certificate c : certs) {
                    Signature s = new Signature(c.getEncoded());
                    // Identical certificates collapse into one entry because the set keeps only
                    // distinct strings.
                    String apkMd5 = certificateMd5(s.toByteArray());//计算APK签名
                    signs.add(apkMd5);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (jarFile != null) {
                jarFile.close();
                jarFile = null;
            }
        }
        return signs;
    }

    /**
     * 生成证书的MD5
     * @param certificate 证书字节数组
     * @return 32位小写的16进制字符串（MD5）
     */
    public static String certificateMd5(byte[] certificate) {
        X509Certificate cert = null;
        try {
            cert = (X509Certificate) CertificateFactory
                    .getInstance("X.509")
                    .generateCertificate(
                            new ByteArrayInputStream(certificate));

            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // The digest covers the re-encoded bytes of the parsed certificate. A parse or
            // algorithm failure returns null, which collectSignatures then adds to its set.
            mDigest.update(cert.getEncoded());
            return toHex(mDigest.digest());
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toHex(byte[] digest) {

        String result = null;
        StringBuilder hexString = new StringBuilder("");
        if (digest == null || digest.length <= 0)
            return result;
        String stmp;
        for (int n = 0; n < digest.length; n++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, and single digits get a
            // leading '0', e.g. byte 0x0A becomes "0a", so a 16-byte MD5 gives 32 characters.
            stmp = Integer.toHexString(digest[n] & 0XFF);
            if (stmp.length() < 2)
                hexString.append(0);
            hexString.append(stmp);
        }
        return hexString.toString().toLowerCase();

    }

    /**
     * 加载证书
     * @param jarFile jar包
     * @param je Jar实体
     * @param readBuffer 读取Buffer
     * @return 加载的证书
     */
    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je, byte[] readBuffer) {
        Certificate[] cs = null;
        if (jarFile != null && readBuffer != null) {
            try {
                InputStream is = jarFile.getInputStream(je);
                // JarFile provides an entry's certificates only after its stream has been read to
                // the end, so the data is drained into readBuffer and discarded.
                while (is.read(readBuffer, 0, readBuffer.length) != -1) {
                }
                is.close();
                if (je != null)
                    cs = je.getCertificates();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stays null on a read failure or when the entry carries no certificates.
        return cs;
    }
}
