/*
 * Builds and parses a little-endian binary request announcing a file to be sent. The request holds
 * a 'U' marker byte, two zero bytes, a type byte, the total length, then the length-prefixed file
 * name and description, each padded to a multiple of four bytes, the low 32 bits of the file size
 * and the file's 16-byte MD5. createFileDescriptionRequest writes this layout, with getMD5
 * supplying the digest. resolveFileDescriptionRequest walks the same offsets and only logs each
 * field, using resolveLength for the four-byte counts and bytesToString for the digest.
 */
package com.renlalia.wanyoucloud.renlalia.transmit.processor;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <h1>字节数组处理：获取 | 分离 </h1>
 */
public class BytesProcessor {

    /**
     * Only the first character of this string is written into a request, as byte 0.
     */
    private static final String HEADER = "U-File";
    private static final String TAG = "BYTE_PROCESSOR";
    /**
     * Written at byte 3 of a request to mark it as a file description.
     */
    private static final int TYPE_FILE_DESCRIPTION = 1;
    private static final int TYPE_FILE_CONTENT = 2;

    /**
     * <h1>创建要开始传送的文件信息对应的字节数组</h1>
     * <p>所有长度均为4字节、低位在前</p>
     * <p>字节数组的组成：</p>
     * <p>'U'：  8位     1字节</p>
     * <p>保留：  16位    2字节（为0）</p>
     * <p>待传送文件描述信息的类型值：8位     1字节</p>
     * <p>整个请求的长度：32位        4字节</p>
     * <p>待传送文件名的长度n：32位         4字节</p>
     * <p>待传送文件名：n字节       ((n - 1) / 4 + 1) * 4字节</p>
     * <p>待传送文件详述的长度m：32位       4字节</p>
     * <p>待传送文件详述：m字节        ((m - 1) / 4 + 1) * 4字节</p>
     * <p>待传送文件的长度（低32位）：32位        4字节</p>
     * <p>待传送文件MD5摘要信息：128位      16字节</p>
     * @param file
     * @param description
     * @return 创建成功：创建的字节数组，否则：null
     */
    public static byte[] createFileDescriptionRequest(File file, String description){

        // A missing file, or a null or empty description, returns null before any encoding or
        // hashing is done.
        if (!file.exists() || TextUtils.isEmpty(description)){
            return null;
        }

        byte[] request = null;
        try {
            byte[] header = HEADER.getBytes("US-ASCII");
            //文件名
            byte[] fileName = file.getName().getBytes("UTF-8");
            //文件详述信息
            byte[] fileDescription = description.getBytes("UTF-8");
            //文件名长度，形式为int型、4字节的低位在前
            int nameLength = fileName.length;
            //bytesNameLength  保存文件名占有字节数最接近的4的倍数
            int bytesNameLength = ((nameLength - 1) / 4 + 1) * 4;
            // Little-endian, so a 5-byte name gives 05 00 00 00; after padding the name takes 8
            // bytes. An empty name still takes 4, because (0 - 1) / 4 truncates to 0 in Java.
            byte[] fileNameLengthA = {(byte) nameLength, (byte) (nameLength >> 8),
                    (byte) (nameLength >> 16), (byte) (nameLength >> 24)};

            //文件描述长度这里的处理方式同上
            int descriptionLength = fileDescription.length;
            int bytesDescriptionLength = ((descriptionLength - 1) / 4 + 1) * 4;
            byte[] descriptionLengthB = {(byte) descriptionLength, (byte) (descriptionLength >> 8),
                    (byte) (descriptionLength >> 16), (byte) (descriptionLength >> 24)};

            //文件MD5摘要信息
            byte[] md5 = getMD5(file);
            // getMD5 signals a read or algorithm failure with an empty array, which becomes a null
            // request here.
            if (md5.length == 0) {
                return null;
            }
            int bytesMD5Length = md5.length;
            // An MD5 digest is 16 bytes, so this padding leaves it at 16.
            int bytesMd5 = ((bytesMD5Length - 1) / 4 + 1) * 4;

            //整个请求的总长度
            int requestLength = bytesNameLength + 12 + 4 + bytesDescriptionLength + 4 + bytesMd5;
            // The 12 covers the first four bytes, the total-length field and the name-length
            // field; the two 4s are the description-length and file-length fields. Example: name
            // "a.txt" (5 padded to 8), description "hi" (2 padded to 4) and the MD5 give 8 + 12 +
            // 4 + 4 + 4 + 16 = 48, stored as 30 00 00 00.
            byte[] requestLengthB = {(byte) requestLength, (byte) (requestLength >> 8),
                    (byte) (requestLength >> 16), (byte) (requestLength >> 24)};

            //文件长度，只保存低32位
            long fileLength = file.length();
            // Only the low 32 bits are kept, so a file of 4 GiB plus 10 bytes is recorded as 10.
            byte[] fileLengthB = {(byte) (int) fileLength, (byte) (int) (fileLength >> 8),
                    (byte) (int) (fileLength >> 16), (byte) (int) (fileLength >> 24)};

            // The new array starts as zeros, which supplies bytes 1 and 2 and the padding after
            // the name and the description.
            request = new byte[requestLength];
            request[0] = header[0];

            //后台需进行进文件描述信息信息处理
            request[3] = TYPE_FILE_DESCRIPTION;
            // Each offset step matches one term of requestLength, so the MD5 copy ends exactly at
            // the end of the array.
            int offset = 4;
            System.arraycopy(requestLengthB, 0, request, offset, 4);
            offset += 4;
            System.arraycopy(fileNameLengthA, 0, request, offset, 4);
            offset += 4;
            System.arraycopy(fileName, 0, request, offset, nameLength);
            offset += bytesNameLength;
            System.arraycopy(descriptionLengthB, 0, request, offset, 4);
            offset += 4;
            System.arraycopy(fileDescription, 0, request, offset, descriptionLength);
            offset += bytesDescriptionLength;
            System.arraycopy(fileLengthB, 0, request, offset, 4);
            offset += 4;
            System.arraycopy(md5, 0, request, offset, bytesMD5Length);

        } catch (UnsupportedEncodingException e) {
            //系统不支持指定编码
            e.printStackTrace();
        }
        // Still null if a charset was not supported, since that exception is caught and only
        // printed.
        return request;
    }

    /**
     * <h1>解析文件信息请求对应的字节数组</h1>
     * @param bytes
     */
    public static void resolveFileDescriptionRequest(byte[] bytes){
        // Reads fields at the offsets createFileDescriptionRequest writes. A buffer shorter than
        // its length fields claim makes System.arraycopy throw IndexOutOfBoundsException, which
        // propagates to the caller.
        try {
            int offset = 0;

            byte[] types = new byte[1];
            types[0] = bytes[offset];
            // Skips the two reserved bytes; the next log prints byte 3, the type value.
            offset += 3;

            Log.i(TAG, new String(types,"US-ASCII"));
            Log.i(TAG, String.valueOf(bytes[offset]));
            offset += 1;

            byte[] requestLength = new byte[4];
            System.arraycopy(bytes, offset, requestLength, 0, 4);
            offset += 4;
            Log.i(TAG, String.valueOf((int) resolveLength(requestLength)));

            byte[] fileNameLength = new byte[4];
            System.arraycopy(bytes, offset, fileNameLength, 0, 4);
            offset += 4;
            int nameLength = (int) resolveLength(fileNameLength);

            byte[] fileName = new byte[nameLength];
            System.arraycopy(bytes, offset, fileName, 0, nameLength);
            // Advances over the padded width, as the writer does: a 5-byte name moves the offset
            // by 8.
            offset += ((nameLength - 1) / 4 + 1) * 4;
            String name = new String(fileName, "UTF-8");
            Log.i(TAG, name);

            byte[] descriptionLength = new byte[4];
            System.arraycopy(bytes, offset, descriptionLength, 0, 4);
            offset += 4;
            int m = (int) resolveLength(descriptionLength);

            byte[] fileDescription = new byte[m];
            System.arraycopy(bytes, offset, fileDescription, 0, m);
            offset += ((m - 1) / 4 + 1) * 4;
            String description = new String(fileDescription, "UTF-8");
            Log.i(TAG, description);

            byte[] fileLengthB = new byte[4];
            System.arraycopy(bytes, offset, fileLengthB, 0, 4);
            offset += 4;
            // This is the low 32 bits written by the sender, read back as a non-negative long.
            long fileLength = resolveLength(fileLengthB);
            Log.i(TAG, String.valueOf(fileLength));

            // The digest size is fixed at 16 rather than read from a length field.
            byte[] md5 = new byte[16];
            System.arraycopy(bytes, offset, md5, 0, 16);
            Log.i(TAG, bytesToString(md5));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //低位在前的无符号字节转换为长度
    private static long resolveLength(byte[] bytes){
        long len = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Byte i is masked to 0..255 and shifted by i * 8, since multiplication binds tighter
            // than the shift; 01 02 00 00 gives 1 + 2 * 256 = 513.
            len += ((long) (bytes[i] & 0xFF)) << i * 8;
        }
        return len;
    }

    /**
     * <h1>计算文件的MD5摘要</h1>
     * @param file
     * @return
     */
    private static byte[] getMD5(File file) {
        try {
            // 创建具有指定字节长度的缓冲
            byte[] bts = new byte[8192];
            // 设置摘要算法 参数为 MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The stream is closed in finally even when read throws, and the IOException still
            // reaches the catch below.
            FileInputStream in = new FileInputStream(file);
            try {
                int len = 0;
                while ((len = in.read(bts)) != -1) {
                    digest.update(bts,0,len);
                }
            } finally {
                in.close();
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Failure is marked by an empty array rather than null, and the caller checks its length.
        return new byte[0];
    }

    private static String bytesToString(byte[] bytes){
        // Signum 1 treats the bytes as an unsigned magnitude, so the hex never has a minus sign.
        // Leading zero digits are dropped, so a digest starting with 0x0 prints fewer than 32
        // characters.
        BigInteger bi = new BigInteger(1, bytes);
        return bi.toString(16);
    }
}
