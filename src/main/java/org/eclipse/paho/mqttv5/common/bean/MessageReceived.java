/*
 * Decodes a protobuf-encoded push message by hand. Payload.parseFrom walks the top-level fields
 * with a Reader, reads field 1 as the type, and opens field 2 as a nested Reader over a copy of
 * its bytes, reading that reader's field 1 as the body. Any other field number or wire type goes
 * to Reader.skip, which steps over it by its wire type. Content and Body start empty, so a message
 * without them gives type 0 and an empty body text.
 */
package org.eclipse.paho.mqttv5.common.bean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The push message in protobuf wire format: Payload { int32 type = 1; Content content = 2; },
 * Content { bytes body = 1; }. Unknown fields are skipped.
 */
public class MessageReceived {

    public static class Body {
        private final byte[] bytes;

        Body(byte[] bytes) {
            this.bytes = bytes;
        }

        public String toStringUtf8() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public static class Content {
        private Body body = new Body(new byte[0]);

        public Body getBody() {
            return body;
        }
    }

    public static class Payload {
        private int type;
        private Content content = new Content();

        public int getType() {
            return type;
        }

        public Content getContent() {
            return content;
        }

        public static Payload parseFrom(byte[] data) throws IOException {
            Payload p = new Payload();
            Reader r = new Reader(data, 0, data.length);
            while (r.more()) {
                long tag = r.varint();
                // Tags are compared whole, so a field 1 sent with a wire type other than 0 goes to
                // skip; tag 8 is field 1, varint.
                if (tag == (1 << 3)) {
                    p.type = (int) r.varint();
                } else if (tag == (2 << 3 | 2)) {
                    Reader c = r.sub();
                    while (c.more()) {
                        long t = c.varint();
                        if (t == (1 << 3 | 2)) {
                            p.content.body = new Body(c.bytes());
                        } else {
                            c.skip(t);
                        }
                    }
                } else {
                    r.skip(tag);
                }
            }
            return p;
        }
    }

    private static class Reader {
        private final byte[] d;
        private int pos;
        private final int end;

        Reader(byte[] d, int pos, int end) {
            this.d = d;
            this.pos = pos;
            this.end = end;
        }

        boolean more() {
            return pos < end;
        }

        long varint() throws IOException {
            long v = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) throw new IOException("truncated");
                byte b = d[pos++];
                // Seven payload bits per byte, low group first, and a byte with its top bit clear
                // (non-negative) ends the value: AC 02 gives 44 + (2 << 7) = 300.
                v |= (long) (b & 0x7f) << shift;
                if (b >= 0) return v;
            }
            throw new IOException("bad varint");
        }

        byte[] bytes() throws IOException {
            int len = (int) varint();
            if (len < 0 || len > end - pos) throw new IOException("truncated");
            pos += len;
            return Arrays.copyOfRange(d, pos - len, pos);
        }

        Reader sub() throws IOException {
            byte[] b = bytes();
            return new Reader(b, 0, b.length);
        }

        void skip(long tag) throws IOException {
            switch ((int) (tag & 7)) {
                case 0: varint(); break;
                case 1: pos += 8; break;
                case 2: bytes(); break;
                case 5: pos += 4; break;
                default: throw new IOException("bad wire type");
            }
            // The fixed-width cases move pos without a bounds check, so an overrun is caught here,
            // after the move.
            if (pos > end) throw new IOException("truncated");
        }
    }
}
