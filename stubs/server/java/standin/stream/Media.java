// Stand-in helper for the streaming server (not available here): builds the server -> client packets
// (cursor type 1, video type 2, audio type 3) with big-endian fields, and the video's H.264 Annex-B
// content (SPS + PPS, then an IDR frame of I_PCM macroblocks) without an encoder.
package standin.stream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Media {
    static final int WIDTH = 64, HEIGHT = 64, MBS = (WIDTH / 16) * (HEIGHT / 16);
    static final int RATE = 48000, CHANNELS = 2, FRAME_BYTES = RATE / 50 * CHANNELS * 2; // 20 ms = 3840
    static final int CURSOR = 32;
    static final int FLAG_KEY_FRAME = 1, FLAG_CODEC_CONFIG = 2;

    private Media() {
    }

    // ---- cursor, type 1 ----

    /** A 32x32 arrow with hotspot 0,0, visible; its fill colour picked by variant. */
    static byte[] cursorPacket(int variant) throws IOException {
        int[] fills = {0xFFFFFFFF, 0xFFFF4040, 0xFF40C040, 0xFF4080FF, 0xFFFFD020};
        int fill = fills[Math.floorMod(variant, fills.length)];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(1);
        d.writeInt(0);
        d.writeInt(CURSOR);
        d.writeInt(CURSOR);
        d.writeInt(0);
        d.writeInt(0); // hotspot x
        d.writeInt(0); // hotspot y
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1); // visible
        d.writeInt(CURSOR * CURSOR * 4);
        d.writeInt(0);
        d.writeLong(0);
        for (int y = 0; y < CURSOR; y++) {
            for (int x = 0; x < CURSOR; x++) {
                boolean inside = y < 24 && x <= y * 2 / 3;
                boolean edge = inside && (x == 0 || x == y * 2 / 3 || y == 23);
                d.writeInt(!inside ? 0 : edge ? 0xFF000000 : fill); // A, R, G, B
            }
        }
        return b.toByteArray();
    }

    // ---- video, type 2 ----

    static byte[] videoPacket(int flags, long ptsMicros, byte[] data) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream(29 + data.length);
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(2);
        d.writeInt(0); // H
        d.writeInt(0); // E
        d.writeInt(data.length); // D
        d.writeShort(WIDTH);
        d.writeShort(HEIGHT);
        d.writeShort(0);
        d.writeShort(flags);
        d.writeLong(ptsMicros);
        d.write(data);
        return b.toByteArray();
    }

    /** SPS (baseline, level 1.0, 4x4 macroblocks, poc type 2) and PPS (CAVLC), each with a start code. */
    static byte[] h264Config() {
        Bits sps = new Bits();
        sps.u(8, 66); // profile_idc baseline
        sps.u(8, 0xC0); // constraint_set0/1 (constrained baseline)
        sps.u(8, 10); // level_idc
        sps.ue(0); // seq_parameter_set_id
        sps.ue(0); // log2_max_frame_num_minus4
        sps.ue(2); // pic_order_cnt_type
        sps.ue(1); // max_num_ref_frames
        sps.u(1, 0); // gaps_in_frame_num_value_allowed_flag
        sps.ue(WIDTH / 16 - 1);
        sps.ue(HEIGHT / 16 - 1);
        sps.u(1, 1); // frame_mbs_only_flag
        sps.u(1, 1); // direct_8x8_inference_flag
        sps.u(1, 0); // frame_cropping_flag
        sps.u(1, 0); // vui_parameters_present_flag
        sps.trailing();
        Bits pps = new Bits();
        pps.ue(0); // pic_parameter_set_id
        pps.ue(0); // seq_parameter_set_id
        pps.u(1, 0); // entropy_coding_mode_flag: CAVLC
        pps.u(1, 0); // bottom_field_pic_order_in_frame_present_flag
        pps.ue(0); // num_slice_groups_minus1
        pps.ue(0); // num_ref_idx_l0_default_active_minus1
        pps.ue(0); // num_ref_idx_l1_default_active_minus1
        pps.u(1, 0); // weighted_pred_flag
        pps.u(2, 0); // weighted_bipred_idc
        pps.se(0); // pic_init_qp_minus26
        pps.se(0); // pic_init_qs_minus26
        pps.se(0); // chroma_qp_index_offset
        pps.u(1, 1); // deblocking_filter_control_present_flag
        pps.u(1, 0); // constrained_intra_pred_flag
        pps.u(1, 0); // redundant_pic_cnt_present_flag
        pps.trailing();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x67, sps.bytes());
        nal(out, 0x68, pps.bytes());
        return out.toByteArray();
    }

    /** An IDR frame whose 16 macroblocks are I_PCM; luma (16..235) follows seed, chroma is neutral. */
    static byte[] h264Idr(int idrPicId, int seed) {
        Bits s = new Bits();
        s.ue(0); // first_mb_in_slice
        s.ue(7); // slice_type: I (all slices)
        s.ue(0); // pic_parameter_set_id
        s.u(4, 0); // frame_num (log2_max_frame_num = 4)
        s.ue(idrPicId & 0xFFFF); // idr_pic_id
        s.u(1, 0); // no_output_of_prior_pics_flag
        s.u(1, 0); // long_term_reference_flag
        s.se(0); // slice_qp_delta
        s.ue(1); // disable_deblocking_filter_idc
        for (int mb = 0; mb < MBS; mb++) {
            s.ue(25); // mb_type I_PCM
            s.align();
            int luma = 16 + Math.floorMod(seed * 23 + mb * 6, 220);
            for (int i = 0; i < 256; i++) {
                s.u(8, luma);
            }
            for (int i = 0; i < 128; i++) {
                s.u(8, 128);
            }
        }
        s.trailing();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        nal(out, 0x65, s.bytes());
        return out.toByteArray();
    }

    /** Start code, NAL header, then the RBSP with emulation-prevention bytes inserted. */
    private static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte value : rbsp) {
            int v = value & 0xFF;
            if (zeros >= 2 && v <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int cur, n;

        void u(int bits, long value) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | (int) ((value >>> i) & 1);
                if (++n == 8) {
                    out.write(cur);
                    cur = 0;
                    n = 0;
                }
            }
        }

        void ue(int value) {
            int x = value + 1;
            int len = 32 - Integer.numberOfLeadingZeros(x);
            u(len - 1, 0);
            u(len, x);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (n != 0) {
                u(1, 0);
            }
        }

        void trailing() {
            u(1, 1);
            align();
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    // ---- audio, type 3 ----

    /** One 20 ms WAVEFORMATEXTENSIBLE frame of a sine tone; phase carries the tone on between frames. */
    static byte[] audioPacket(int sequence, double hz, double[] phase) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream(53 + FRAME_BYTES);
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(3);
        d.writeInt(sequence);
        d.writeInt(0); // flags
        d.writeInt(FRAME_BYTES);
        d.writeShort(0xFFFE); // WAVE_FORMAT_EXTENSIBLE
        d.writeShort(CHANNELS);
        d.writeInt(RATE);
        d.writeInt(RATE * CHANNELS * 2);
        d.writeShort(CHANNELS * 2);
        d.writeShort(16);
        d.writeShort(22);
        d.writeShort(16); // valid bits
        d.writeInt(3); // front left | front right
        d.writeInt(0x00000001); // KSDATAFORMAT_SUBTYPE_PCM 00000001-0000-0010-8000-00AA00389B71
        d.writeShort(0x0000);
        d.writeShort(0x0010);
        d.write(new byte[] {(byte) 0x80, 0, 0, (byte) 0xAA, 0, 0x38, (byte) 0x9B, 0x71});
        double step = 2 * Math.PI * hz / RATE;
        for (int i = 0; i < FRAME_BYTES / 4; i++) {
            short sample = (short) Math.round(Math.sin(phase[0]) * 6000);
            phase[0] = (phase[0] + step) % (2 * Math.PI);
            for (int c = 0; c < CHANNELS; c++) { // samples stay little-endian (AudioTrack order)
                d.writeByte(sample & 0xFF);
                d.writeByte((sample >> 8) & 0xFF);
            }
        }
        return b.toByteArray();
    }
}
