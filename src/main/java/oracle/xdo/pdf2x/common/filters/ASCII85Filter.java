/*
 * Converts binary data to and from ASCII base-85 text, the encoding PDF uses for its ASCII85Decode
 * filter. encode turns each four-byte group into five characters from '!' to 'u', writes 'z' for
 * an all-zero group, breaks the line after every 65 characters and ends with "~>". decode skips an
 * optional "<~" prefix and whitespace, rebuilds four-byte groups and stops at '~'. Both methods
 * work in a single pass and share no state.
 */
package oracle.xdo.pdf2x.common.filters;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.xdo.common.log.Logger;

public class ASCII85Filter
{
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/pdf2x/common/filters/ASCII85Filter.java /main/6 2016/03/25 18:32:46 devuser Exp $";

    public static void encode(byte[] data, OutputStream out) throws IOException {
        // Counts output characters, not input bytes; a 'z' counts as one character, and CR LF
        // follows each multiple of 65.
        int count = 0;
        int i;
        for (i = 0; i < data.length / 4; i++) {
            if (data[4*i] == 0 &&
                data[4*i+1] == 0 &&
                data[4*i+2] == 0 &&
                data[4*i+3] == 0) {
                out.write('z');
                count++;
                if (count % 65 == 0) {
                    out.write('\r');
                    out.write('\n');
                }
            } else {
                int[] encoded = encode(data, i*4, 4);
                for (int j = 0; j < 5; j ++) {
                    out.write(encoded[j]);
                    count++;
                    if (count % 65 == 0) {
                        out.write('\r');
                        out.write('\n');
                    }
                }
            }
        }

        // The n leftover bytes are padded with zeros and only n+1 characters are written. For
        // example, a single byte 0xFF encodes as "rr". This tail never uses 'z'.
        int n = data.length % 4;
        if (n != 0) {
            int[] encoded = encode(data, i*4, n);
            for (int j = 0; j < n+1; j++) {
                out.write(encoded[j]);
                count++;
                if (count % 65 == 0) {
                    out.write('\r');
                    out.write('\n');
                }
            }
        }
        out.write('~');
        out.write('>');
        out.write('\r');
        out.write('\n');
    }

    /**
     * Packs up to four bytes big-endian into a long and returns five base-85 digits, most
     * significant first, each offset by '!'. Missing bytes count as zero. A long is needed because
     * 0xFFFFFFFF exceeds int.
     */
    private static int[] encode(byte[] data, int start, int size) {
        int[] encoded = {0,0,0,0,0};
        long b1, b2, b3, b4;

        switch(size) {
        case 0:
            Logger.log("encode() - size is 0", 5);
            b1 = b2 = b3 = b4 = 0;
            break;
        case 1:
            b1 = data[start] & 0xff;
            b2 = b3 = b4 = 0;
            break;
        case 2:
            b1 = data[start] & 0xff;
            b2 = data[start+1] & 0xff;
            b3 = b4 = 0;
            break;
        case 3:
            b1 = data[start] & 0xff;
            b2 = data[start+1] & 0xff;
            b3 = data[start+2] & 0xff;
            b4 = 0;
            break;
        default:
            b1 = data[start] & 0xff;
            b2 = data[start+1] & 0xff;
            b3 = data[start+2] & 0xff;
            b4 = data[start+3] & 0xff;
            break;
        }

        long lval = (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;
        // Example: bytes 0,0,0,1 give lval 1, so the digits are "!!!!" followed by '"'.
        encoded[4] = (int)(lval % 85) + '!';
        encoded[3] = (int)(lval / 85 % 85) + '!';
        encoded[2] = (int)(lval / 85 / 85 % 85) + '!';
        encoded[1] = (int)(lval / 85 / 85 / 85 % 85) + '!';
        encoded[0] = (int)(lval / 85 / 85 / 85 / 85 % 85) + '!';

        return encoded;
    }

    public static void decode(byte[] encoded, OutputStream out) throws IOException {
        decode(new ByteArrayInputStream(encoded), out);
    }

    public static void decode(InputStream in, OutputStream out) throws IOException {
        int i = 0;
        int count = 0;
        long tuple = 0;
        // Place values 85^4 down to 85^0 for the five digits of a group.
        long[] pow85 = {52200625, 614125, 7225, 85, 1};

        // Buffering provides mark and reset, which let the two-byte prefix check push the bytes
        // back when they are not "<~".
        if (!(in instanceof BufferedInputStream))
            in = new BufferedInputStream(in);

        // skip the optional "<~" prefix
        byte[] encoded = new byte[2];
        in.mark(2);
        if (in.read(encoded) == -1 || encoded[0] != '<' || encoded[1] != '~')
            in.reset();

        int b = -1;
        while ((b = in.read()) >= 0) {
            switch(b) {
            case 0: // ignored whitespace characters
            case 9:
            case 10:
            case 12:
            case 13:
            case 32:
            case 127:
                continue;
            case 'z':
                // Writes four zero bytes as soon as 'z' is seen.
                out.write(new byte[]{0,0,0,0});
                continue;
            case '~':
                if (i+1 < encoded.length && encoded[i+1] == '>') {
                    // OK
                } else {
                    Logger.log("Invalid ASCII85 EOF", 5);
                }

                // For a partial group of c digits, c-1 bytes are written, after one unit of the
                // last digit read is added to round up the truncated value. Example: "rr" gives
                // 81*85^4 + 81*85^3 + 85 = 4278608875, whose top byte is 0xFF.
                if (count > 0) {
                    count--;
                    tuple += pow85[count];
                }

                int offset = 24;
                while (count > 0) {
                    out.write((byte)(tuple >> offset)&0xff);
                    offset -= 8;
                    count--;
                }

                return;
            default:
                // Adds each digit at its place value; after the fifth digit the group is written
                // big-endian as four bytes and then reset. If the input ends without '~', an
                // unfinished group writes nothing.
                tuple += (b - '!')*pow85[count++];
                if (count == 5) {
                    out.write((byte)(tuple >> 24)&0xff);
                    out.write((byte)(tuple >> 16)&0xff);
                    out.write((byte)(tuple >> 8)&0xff);
                    out.write((byte)tuple&0xff);
                    tuple = 0;
                    count = 0;
                }
            }
        }
    }

}
