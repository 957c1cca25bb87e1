package com.torbedor.iReader.JNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Random;

/**
 * Account data encoding and the CRC-checked backup file format: a file holds the data followed by
 * its CRC-16 (two bytes, big-endian).
 */
public class Common {

    /** XORs the first len bytes in place with a stream seeded by key; decoding is the same step. */
    public static void DataEncode(byte[] data, int len, int key) {
        Random r = new Random(key);
        for (int i = 0; i < len; i++) {
            data[i] ^= (byte) r.nextInt(256);
        }
    }

    public static void DataDecode(byte[] data, int len, int key) {
        DataEncode(data, len, key);
    }

    /** Writes len bytes of data and their CRC; 0 on success, -1 on failure. */
    public static int FileSaveDataCRC(String path, byte[] data, int len) {
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            int crc = crc16(data, len);
            out.write(data, 0, len);
            out.write(crc >> 8);
            out.write(crc & 0xFF);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Reads size data bytes into buf; 0 when the stored CRC matches, -1 otherwise. */
    public static int FileLoadDataCRC(String path, byte[] buf, int size) {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            if (f.length() != size + 2L) {
                return -1;
            }
            f.readFully(buf, 0, size);
            int crc = (f.read() << 8) | f.read();
            return crc == crc16(buf, size) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** CRC-16/CCITT-FALSE. */
    static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
