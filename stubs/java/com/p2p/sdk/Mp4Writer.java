/*
 * Writes JPEG frames as the samples of a single-track MP4 file. The constructor empties the file
 * and writes the ftyp box, then an mdat header whose size is only a placeholder. addFrame appends
 * each picture's bytes and records its length, and the latest width and height. finish must come
 * last: it patches the mdat size, appends the moov index and closes the file. The index places all
 * samples in one chunk starting right after the mdat header, gives each sample frameMs at a
 * timescale of 1000, and uses the last frame's size. box() builds each nested box in memory,
 * prefixing the payload with its 8-byte size and type.
 */
package com.p2p.sdk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the P2P library stand-in: how it records a live stream to a local file. An MP4 (ISO base
 * media file) with one video track whose samples are JPEG pictures (MPEG-4 object type 0x6C), one
 * per frame the stream delivered, at a fixed frame interval. The samples are written as they come;
 * finish() adds the index (moov) and closes the file.
 */
final class Mp4Writer {
    private final RandomAccessFile file;
    private final int frameMs;
    private final List<Integer> sizes = new ArrayList<>();
    private final long mdatStart;
    private int width;
    private int height;

    Mp4Writer(String path, int frameMs) throws IOException {
        java.io.File f = new java.io.File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        this.file = new RandomAccessFile(f, "rw");
        this.file.setLength(0);
        this.frameMs = frameMs;
        ByteArrayOutputStream ftyp = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ftyp);
        d.writeBytes("isom");
        d.writeInt(0x200);
        d.writeBytes("isomiso2mp41");
        file.write(box("ftyp", ftyp.toByteArray()));
        mdatStart = file.getFilePointer();
        file.writeInt(8);
        file.writeBytes("mdat");
    }

    synchronized void addFrame(byte[] jpeg, int width, int height) throws IOException {
        this.width = width;
        this.height = height;
        file.write(jpeg);
        sizes.add(jpeg.length);
    }

    synchronized void finish() throws IOException {
        long end = file.getFilePointer();
        file.seek(mdatStart);
        file.writeInt((int) (end - mdatStart));
        file.seek(end);
        file.write(moov());
        file.close();
    }

    private byte[] moov() throws IOException {
        int n = sizes.size();
        int duration = n * frameMs;
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(0); // version, flags
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1000); // timescale
        d.writeInt(duration);
        d.writeInt(0x10000); // rate
        d.writeShort(0x100); // volume
        d.write(new byte[10]);
        for (int m : matrix) {
            d.writeInt(m);
        }
        d.write(new byte[24]);
        d.writeInt(2); // next track
        byte[] mvhd = box("mvhd", b.toByteArray());

        b.reset();
        d.writeInt(3); // version 0, enabled | in movie
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1); // track id
        d.writeInt(0);
        d.writeInt(duration);
        d.write(new byte[8]);
        d.writeShort(0);
        d.writeShort(0);
        d.writeShort(0);
        d.writeShort(0);
        for (int m : matrix) {
            d.writeInt(m);
        }
        d.writeInt(width << 16);
        d.writeInt(height << 16);
        byte[] tkhd = box("tkhd", b.toByteArray());

        b.reset();
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1000);
        d.writeInt(duration);
        d.writeShort(0x55c4); // "und"
        d.writeShort(0);
        byte[] mdhd = box("mdhd", b.toByteArray());

        b.reset();
        d.writeInt(0);
        d.writeInt(0);
        d.writeBytes("vide");
        d.write(new byte[12]);
        d.write("VideoHandler\0".getBytes(StandardCharsets.US_ASCII));
        byte[] hdlr = box("hdlr", b.toByteArray());

        b.reset();
        d.writeInt(1);
        d.write(new byte[8]);
        byte[] vmhd = box("vmhd", b.toByteArray());

        b.reset();
        d.writeInt(0);
        d.writeInt(1);
        d.write(box("url ", new byte[]{0, 0, 0, 1}));
        byte[] dinf = box("dinf", box("dref", b.toByteArray()));

        // esds: ES descriptor with a decoder config for JPEG pictures
        b.reset();
        d.writeInt(0);
        d.write(new byte[]{0x03, 21, 0, 1, 0});
        d.write(new byte[]{0x04, 13, 0x6C, 0x11, 0, 0, 0});
        d.writeInt(0);
        d.writeInt(0);
        d.write(new byte[]{0x06, 1, 0x02});
        byte[] esds = box("esds", b.toByteArray());

        b.reset();
        d.write(new byte[6]);
        d.writeShort(1); // data reference index
        d.write(new byte[16]);
        d.writeShort(width);
        d.writeShort(height);
        d.writeInt(0x480000);
        d.writeInt(0x480000);
        d.writeInt(0);
        d.writeShort(1); // frame count
        d.write(new byte[32]);
        d.writeShort(0x18);
        d.writeShort(-1);
        d.write(esds);
        byte[] mp4v = box("mp4v", b.toByteArray());

        b.reset();
        d.writeInt(0);
        d.writeInt(1);
        d.write(mp4v);
        byte[] stsd = box("stsd", b.toByteArray());

        b.reset();
        d.writeInt(0);
        d.writeInt(n > 0 ? 1 : 0);
        if (n > 0) {
            d.writeInt(n);
            d.writeInt(frameMs);
        }
        byte[] stts = box("stts", b.toByteArray());

        b.reset();
        d.writeInt(0);
        d.writeInt(n > 0 ? 1 : 0);
        if (n > 0) {
            d.writeInt(1);
            d.writeInt(n);
            d.writeInt(1);
        }
        byte[] stsc = box("stsc", b.toByteArray());

        b.reset();
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(n);
        for (int size : sizes) {
            d.writeInt(size);
        }
        byte[] stsz = box("stsz", b.toByteArray());

        b.reset();
        d.writeInt(0);
        d.writeInt(n > 0 ? 1 : 0);
        if (n > 0) {
            d.writeInt((int) (mdatStart + 8));
        }
        byte[] stco = box("stco", b.toByteArray());

        byte[] stbl = box("stbl", concat(stsd, stts, stsc, stsz, stco));
        byte[] minf = box("minf", concat(vmhd, dinf, stbl));
        byte[] mdia = box("mdia", concat(mdhd, hdlr, minf));
        byte[] trak = box("trak", concat(tkhd, mdia));
        return box("moov", concat(mvhd, trak));
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p);
        }
        return out.toByteArray();
    }

    private static byte[] box(String type, byte[] payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(payload.length + 8);
        d.writeBytes(type);
        d.write(payload);
        return out.toByteArray();
    }
}
