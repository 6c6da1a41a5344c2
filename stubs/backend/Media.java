/*
 * Backend stand-in (not the real service): the media the stand-in server serves, made by code at
 * request time: a minimal MP4 (ftyp, moov with mvhd giving the duration, mdat), MPEG-TS segments of
 * null packets for the m3u8 playlists, and solid-colour PNG covers and avatars.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Media {
    static final int SEGMENT_SECONDS = 10;

    /** ftyp + moov(mvhd) + mdat; the mdat holds 16 KB of zero bytes, so Range requests have room. */
    static byte[] mp4(int durationSeconds) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mvhd);
        d.writeInt(0);                       // version 0, flags
        d.writeInt(0);                       // creation time
        d.writeInt(0);                       // modification time
        d.writeInt(1000);                    // timescale
        d.writeInt(durationSeconds * 1000);  // duration
        d.writeInt(0x00010000);              // rate 1.0
        d.writeShort(0x0100);                // volume 1.0
        d.write(new byte[10]);               // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            d.writeInt(m);
        }
        d.write(new byte[24]);               // pre_defined
        d.writeInt(1);                       // next track id
        ByteArrayOutputStream ftyp = new ByteArrayOutputStream();
        ftyp.write("isom".getBytes(StandardCharsets.US_ASCII));
        ftyp.write(new byte[]{0, 0, 2, 0});
        ftyp.write("isomiso2mp41".getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(box("ftyp", ftyp.toByteArray()));
        out.write(box("moov", box("mvhd", mvhd.toByteArray())));
        out.write(box("mdat", new byte[16 * 1024]));
        return out.toByteArray();
    }

    static int segmentCount(int durationSeconds) {
        return Math.max(1, (durationSeconds + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS);
    }

    /** A VOD playlist whose segment lines are absolute URLs under mediaBase (".../media/<id>/"). */
    static String m3u8(String mediaBase, int durationSeconds) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
        int count = segmentCount(durationSeconds);
        for (int i = 0; i < count; i++) {
            int length = Math.min(SEGMENT_SECONDS, durationSeconds - i * SEGMENT_SECONDS);
            sb.append("#EXTINF:").append(Math.max(1, length)).append(".0,\n").append(mediaBase).append(i).append(".ts\n");
        }
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /** 100 MPEG-TS null packets (PID 0x1FFF), continuity counter counting. */
    static byte[] tsSegment() {
        byte[] out = new byte[188 * 100];
        for (int p = 0; p < 100; p++) {
            int o = p * 188;
            out[o] = 0x47;
            out[o + 1] = 0x1F;
            out[o + 2] = (byte) 0xFF;
            out[o + 3] = (byte) (0x10 | (p & 0x0F));
            for (int i = 4; i < 188; i++) {
                out[o + i] = (byte) 0xFF;
            }
        }
        return out;
    }

    /** A width x height PNG of one colour, the colour taken from the name so that images differ. */
    static byte[] png(String name, int width, int height) throws IOException {
        int h = name.hashCode();
        byte r = (byte) (64 + ((h >> 16) & 0x7F)), g = (byte) (64 + ((h >> 8) & 0x7F)), b = (byte) (64 + (h & 0x7F));
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, o = 0; y < height; y++) {
            raw[o++] = 0;
            for (int x = 0; x < width; x++) {
                raw[o++] = r;
                raw[o++] = g;
                raw[o++] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(width);
        d.writeInt(height);
        d.write(new byte[]{8, 2, 0, 0, 0});  // 8 bit, RGB, deflate, no filter method, no interlace
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        out.write(chunk("IHDR", ihdr.toByteArray()));
        out.write(chunk("IDAT", z.toByteArray()));
        out.write(chunk("IEND", new byte[0]));
        return out.toByteArray();
    }

    private static byte[] box(String type, byte[] payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(8 + payload.length);
        d.write(type.getBytes(StandardCharsets.US_ASCII));
        d.write(payload);
        return out.toByteArray();
    }

    private static byte[] chunk(String type, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
        return out.toByteArray();
    }
}
