/*
 * Computes the MD5 digest of a file's contents and returns it as a lowercase hex string. It
 * returns null when the path is empty, when the path does not name a regular file, or when reading
 * or hashing fails.
 */
package com.solravia.app.market.http;

import android.text.TextUtils;

import com.solravia.app.market.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Utils {
    // 日志标记
    private static final String tag = Md5Utils.class.getSimpleName();

    /**
     * 计算一个文件的MD5值
     *
     * @param path 文件路径
     * @return 该文件对应的MD5值
     */
    public static String computeFileMd5(String path) {
        String result = null;
        // 如果文件不存在,则直接返回null
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || !file.exists()) {
            return null;
        }
        // 用来接收读取到的文件数据
        byte[] buffer = new byte[1024];
        // 文件的输入流
        FileInputStream fis = null;
        // The file is hashed in chunks of 1024 bytes, so a large file never has to fit in memory.
        // An exception is printed and leaves result null, and the stream is closed either way.
        try {
            // 获取MD5摘要算法
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // 初始化该文件对应的输入流
            fis = new FileInputStream(file);
            // 每次读取的长度
            int len = 0;
            // 如果文件中的数据没有读完,则循环读取
            while ((len = fis.read(buffer, 0, 1024)) != -1) {
                // 更新当前文件对应的MD5值
                messageDigest.update(buffer, 0, len);
            }
            // 将MD5字节数组转换成16进制字符串
            result = toHexString(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
        }
        // 返回结果
        return result;
    }

    // byte 转换成 16进制字符串 ,并且将字符串返回
    private static String toHexString(byte[] bytes) {
        // Each byte yields two characters, high nibble first, so a 16-byte digest gives 32
        // characters. For example, 0xAB gives "ab", and -1 gives "ff" because the shifted value is
        // masked down to four bits.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // 取出字节的高四位
            int V = (bytes[i] >>> 4) & 0x0f;
            // 区分是数字还是字母
            if (V >= 0 && V <= 9) {
                sb.append((char) (V + '0'));
            } else {
                sb.append((char) (V - 10 + 'a'));
            }
            // 取出字节的低四位
            V = bytes[i] & 0x0f;
            // 区分是数字还是字母
            if (V >= 0 && V <= 9) {
                sb.append((char) (V + '0'));
            } else {
                sb.append((char) (V - 10 + 'a'));
            }
        }
        //再将StringBuilder类型转换成字符串
        return sb.toString();
    }

}
