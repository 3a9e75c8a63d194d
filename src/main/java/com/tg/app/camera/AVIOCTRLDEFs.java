/*
 * Packs method arguments into fixed-layout byte arrays and reads a few such arrays back into
 * objects, alongside a long table of integer constants. Each encoder allocates a zero-filled array
 * and turns ints, shorts and floats into bytes through ByteUtils. It then copies them to fixed
 * offsets, so any position it does not write stays zero. ErrorResp, DateTimePacket and SWifiAp go
 * the other way and read fields out of a received array. Several encoders nest
 * DateTimePacket.encodeDateTime or Vector3f.encodeVector output inside a larger layout. Apart from
 * StaticBuffer4's static array, the nested types share no mutable state.
 */
package com.tg.app.camera;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Static nested types can be created on their own, but the non-static ones (ByteRangePacket,
 * ByteRangePair, IntDataNode, SWifiAp's list holder WifiListPacket and others declared plain
 * "public class") need an enclosing AVIOCTRLDEFs instance to be constructed.
 */
public class AVIOCTRLDEFs
{

	/**
	 * Each constant's name carries its literal value. Where two names hold the same value, as with
	 * CODE_788 and CODE_788_B or the many 0 and 1 variants, the suffix letter only keeps the names
	 * distinct, and a comparison cannot tell those constants apart.
	 */
	public static final int CODE_849 = 849;
	public static final int CODE_1069 = 1069;
	public static final int CODE_803 = 803;
	public static final int CODE_788 = 788;
	public static final int CODE_0_A = 0;
	public static final int CODE_806 = 806;
	public static final int CODE_1_A = 1;
	public static final int CODE_0_B = 0;
	/**
	 * Values from 32768 upward exceed Short.MAX_VALUE, so casting one to short makes it negative;
	 * for example (short) 32784 is 32784 - 65536 = -32752.
	 */
	public static final int CODE_32784 = 32784;
	public static final int CODE_32771 = 32771;
	public static final int CODE_1058 = 1058;
	public static final int CODE_814 = 814;
	public static final int CODE_786 = 786;
	/**
	 * A few constants are declared short rather than int (this one, CODE_141, CODE_77 and others),
	 * so they can be passed where a short parameter is expected without a cast.
	 */
	public static final short CODE_2_A = 2;
	public static final int CODE_838 = 838;
	public static final int CODE_945 = 945;
	public static final int CODE_32786 = 32786;
	public static final int CODE_855 = 855;
	public static final int CODE_811 = 811;
	public static final int CODE_804 = 804;
	public static final int CODE_839 = 839;
	public static final int CODE_1045 = 1045;
	public static final int CODE_528 = 528;
	public static final int CODE_788_B = 788;
	public static final int CODE_0_C = 0;
	public static final int CODE_32804 = 32804;
	public static final int CODE_913 = 913;
	public static final int CODE_1056 = 1056;
	public static final int CODE_1024 = 1024;
	public static final short CODE_141 = 141;
	public static final int CODE_1112 = 1112;
	public static final int CODE_801 = 801;
	public static final int CODE_797 = 797;
	public static final int CODE_881 = 881;
	public static final int CODE_792 = 792;
	public static final int CODE_1_B = 1;
	public static final int CODE_1055 = 1055;
	public static final int CODE_2_B = 2;
	public static final int CODE_807 = 807;
	public static final int CODE_7_A = 7;
	public static final int CODE_1063 = 1063;
	public static final int CODE_32800 = 32800;
	public static final int CODE_1092 = 1092;
	public static final int CODE_914 = 914;
	public static final int CODE_32789 = 32789;
	public static final int CODE_826 = 826;
	public static final int CODE_1078 = 1078;
	public static final int CODE_1126 = 1126;
	public static final int CODE_832 = 832;
	public static final int CODE_0_D = 0;
	public static final int CODE_1106 = 1106;
	public static final int CODE_854 = 854;
	public static final int CODE_818 = 818;
	public static final int CODE_32792 = 32792;
	public static final int CODE_1124 = 1124;
	public static final int CODE_831 = 831;
	public static final int CODE_32821 = 32821;
	public static final int CODE_1144 = 1144;
	public static final int CODE_32802 = 32802;
	public static final int CODE_1089 = 1089;
	public static final int CODE_904 = 904;
	public static final short CODE_138 = 138;
	public static final int CODE_1_C = 1;
	public static final int CODE_1_D = 1;
	public static final int CODE_32824 = 32824;
	public static final int CODE_1042 = 1042;
	public static final int CODE_52992 = 52992;
	public static final int CODE_842 = 842;
	public static final short CODE_142 = 142;
	public static final int CODE_6_A = 6;
	public static final int CODE_32787 = 32787;
	public static final int CODE_785 = 785;
	public static final int CODE_810 = 810;
	public static final int CODE_1094 = 1094;
	public static final int CODE_1053 = 1053;
	public static final int CODE_800 = 800;
	public static final int CODE_1_E = 1;
	public static final int CODE_819 = 819;
	public static final int CODE_1027 = 1027;
	public static final int CODE_1061 = 1061;
	public static final int CODE_2_C = 2;
	public static final int CODE_817 = 817;
	public static final int CODE_864 = 864;
	public static final int CODE_1096 = 1096;
	public static final int CODE_866 = 866;
	public static final int CODE_1_F = 1;
	public static final int CODE_853 = 853;
	public static final int CODE_3_A = 3;
	public static final int CODE_1116 = 1116;
	public static final int CODE_835 = 835;
	public static final int CODE_944 = 944;
	public static final int CODE_1142 = 1142;
	public static final int CODE_52993 = 52993;
	public static final int CODE_32788 = 32788;
	public static final int CODE_5 = 5;
	public static final int CODE_6_B = 6;
	public static final int CODE_32793 = 32793;
	public static final int CODE_4098_A = 4098;
	public static final int CODE_32768 = 32768;
	public static final short CODE_139 = 139;
	public static final int CODE_1140 = 1140;
	public static final int CODE_529 = 529;
	public static final int CODE_867 = 867;
	public static final int CODE_812 = 812;
	public static final int CODE_828 = 828;
	public static final int CODE_531 = 531;
	public static final int CODE_830 = 830;
	public static final int CODE_884 = 884;
	public static final int CODE_824 = 824;
	public static final short CODE_1_G = 1;
	public static final int CODE_8 = 8;
	public static final int CODE_822 = 822;
	public static final int CODE_811_B = 811;
	public static final int CODE_1064 = 1064;
	public static final int CODE_829 = 829;
	public static final int CODE_1_H = 1;
	public static final int CODE_1122 = 1122;
	public static final int CODE_2_D = 2;
	public static final int CODE_4 = 4;
	public static final int CODE_1281 = 1281;
	public static final int CODE_1143 = 1143;
	public static final int CODE_4097 = 4097;
	public static final int CODE_1032 = 1032;
	public static final int CODE_32775 = 32775;
	public static final int CODE_32791 = 32791;
	public static final int CODE_827 = 827;
	public static final int CODE_1060 = 1060;
	public static final int CODE_834 = 834;
	public static final short CODE_1_I = 1;
	public static final int CODE_0_E = 0;
	public static final int CODE_880 = 880;
	public static final int CODE_7_B = 7;
	public static final int CODE_1035 = 1035;
	public static final int CODE_3_B = 3;
	public static final int CODE_883 = 883;
	public static final int CODE_808 = 808;
	public static final int CODE_912 = 912;
	public static final int CODE_32808 = 32808;
	public static final int CODE_905 = 905;
	public static final int CODE_511 = 511;
	public static final int CODE_929 = 929;
	public static final int CODE_32820 = 32820;
	public static final int CODE_3_C = 3;
	public static final int CODE_768 = 768;
	public static final int CODE_833 = 833;
	public static final int CODE_512 = 512;
	public static final int CODE_4_A = 4;
	public static final int CODE_1088 = 1088;
	public static final int CODE_769 = 769;
	public static final int CODE_836 = 836;
	public static final short CODE_77 = 77;
	public static final int CODE_1097 = 1097;
	public static final int CODE_32803 = 32803;
	public static final int CODE_32822 = 32822;
	public static final int CODE_1110 = 1110;
	public static final short CODE_4_B = 4;
	public static final int CODE_1044 = 1044;
	public static final int CODE_897 = 897;
	public static final int CODE_1155 = 1155;
	public static final int CODE_1128 = 1128;
	public static final int CODE_798 = 798;
	public static final int CODE_32801 = 32801;
	public static final short CODE_134 = 134;
	public static final int CODE_1104 = 1104;
	public static final int CODE_32809 = 32809;
	public static final int CODE_856 = 856;
	public static final int CODE_1283 = 1283;
	public static final int CODE_1130 = 1130;
	public static final int CODE_1090 = 1090;
	public static final int CODE_1117 = 1117;
	public static final int CODE_1282 = 1282;
	public static final int CODE_1081 = 1081;
	public static final int CODE_793 = 793;
	public static final int CODE_0_F = 0;
	public static final short CODE_0_G = 0;
	public static final int CODE_1147 = 1147;
	public static final int CODE_2_E = 2;
	public static final int CODE_1067 = 1067;
	public static final int CODE_1108 = 1108;
	public static final short CODE_137 = 137;
	public static final int CODE_1040 = 1040;
	public static final int CODE_1047 = 1047;
	public static final int CODE_845 = 845;
	public static final int CODE_0_H = 0;
	public static final short CODE_3_D = 3;
	public static final int CODE_1120 = 1120;
	public static final short CODE_140 = 140;
	public static final int CODE_887 = 887;
	public static final int CODE_4_C = 4;
	public static final int CODE_802 = 802;
	public static final short CODE_136_A = 136;
	public static final int CODE_865 = 865;
	public static final int CODE_840 = 840;
	public static final int CODE_1152 = 1152;
	public static final int CODE_32769 = 32769;
	public static final short CODE_2_F = 2;
	public static final int CODE_3_E = 3;
	public static final int CODE_796 = 796;
	public static final int CODE_1034 = 1034;
	public static final int CODE_35 = 35;
	public static final int CODE_1_J = 1;
	public static final int CODE_1054 = 1054;
	public static final int CODE_837 = 837;
	public static final int CODE_1280 = 1280;
	public static final int CODE_530 = 530;
	public static final short CODE_10 = 10;
	public static final int CODE_794 = 794;
	public static final int CODE_809 = 809;
	public static final int CODE_3_F = 3;
	public static final int CODE_1052 = 1052;
	public static final int CODE_805 = 805;
	public static final int CODE_4098_B = 4098;
	public static final int CODE_852 = 852;
	public static final short CODE_78 = 78;
	public static final int CODE_8191 = 8191;
	public static final int CODE_767 = 767;
	public static final int CODE_791 = 791;
	public static final int CODE_1062 = 1062;
	public static final int CODE_1107 = 1107;
	public static final int CODE_32770 = 32770;
	public static final int CODE_819_B = 819;
	public static final int CODE_1117_B = 1117;
	public static final int CODE_0_I = 0;
	public static final int CODE_1026 = 1026;
	public static final int CODE_886 = 886;
	public static final int CODE_928 = 928;
	public static final short CODE_135 = 135;
	public static final int CODE_32806 = 32806;
	public static final int CODE_1_K = 1;
	public static final int CODE_4_D = 4;
	public static final int CODE_858 = 858;
	public static final int CODE_1_L = 1;
	public static final int CODE_1131 = 1131;
	public static final int CODE_1113 = 1113;
	public static final int CODE_810_B = 810;
	public static final int CODE_2_G = 2;
	public static final int CODE_1080 = 1080;
	public static final int CODE_1123 = 1123;
	public static final int CODE_5_B = 5;
	public static final int CODE_848 = 848;
	public static final int CODE_799 = 799;
	public static final int CODE_3_G = 3;
	public static final int CODE_808_B = 808;
	public static final int CODE_532 = 532;
	public static final int CODE_32790 = 32790;
	public static final int CODE_790 = 790;
	public static final int CODE_32818 = 32818;
	public static final int CODE_32823 = 32823;
	public static final int CODE_1065 = 1065;
	public static final int CODE_896 = 896;
	public static final int CODE_1079 = 1079;
	public static final short CODE_79 = 79;
	public static final int CODE_1041 = 1041;
	public static final int CODE_1146 = 1146;
	public static final int CODE_818_B = 818;
	public static final int CODE_2_H = 2;
	public static final short CODE_80 = 80;
	public static final int CODE_1046 = 1046;
	public static final int CODE_16 = 16;
	public static final short CODE_76 = 76;
	public static final int CODE_513 = 513;
	public static final int CODE_1154 = 1154;
	public static final int CODE_2_I = 2;
	public static final short CODE_143 = 143;
	public static final int CODE_1086 = 1086;
	public static final int CODE_0_J = 0;
	public static final int CODE_1_M = 1;
	public static final int CODE_0_K = 0;
	public static final int CODE_32807 = 32807;
	public static final short CODE_136_B = 136;
	public static final int CODE_844 = 844;
	public static final int CODE_2_J = 2;
	public static final int CODE_1115 = 1115;
	public static final int CODE_815 = 815;
	public static final int CODE_32825 = 32825;
	public static final int CODE_1066 = 1066;
	public static final int CODE_1068 = 1068;
	public static final int CODE_843 = 843;
	public static final int CODE_882 = 882;
	public static final int CODE_1087 = 1087;
	public static final int CODE_1025 = 1025;
	public static final int CODE_1093 = 1093;
	public static final int CODE_32805 = 32805;
	public static final int CODE_3_H = 3;
	public static final int CODE_1_N = 1;
	public static final int CODE_32774 = 32774;
	public static final int CODE_4096 = 4096;
	public static final int CODE_1114 = 1114;
	public static final int CODE_1043 = 1043;
	public static final int CODE_1_O = 1;
	public static final int CODE_859 = 859;
	public static final int CODE_795 = 795;
	public static final int CODE_850 = 850;
	public static final int CODE_32785 = 32785;
	public static final int CODE_816 = 816;
	public static final int CODE_787 = 787;
	public static final int CODE_784 = 784;
	public static final int CODE_1127 = 1127;
	public static final int CODE_32819 = 32819;

	/**
	 * Builds the zone offset text for the current instant, such as GMT+05:30. It uses the default
	 * time zone's offset at this moment, so any daylight-saving shift in effect now is included.
	 */
	public static String getGmtOffsetString() {
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance(tz);
		int offsetMillis = tz.getOffset(cal.getTimeInMillis());
		// Hours and minutes are taken as absolute values and the sign is added on the next line.
		// For an offset of -19800000 ms, -19800000 / 3600000 is -5 and (-19800000 / 60000) % 60 is
		// -30, which give "05:30".
		String gmt = String.format("%02d:%02d", Math.abs(offsetMillis / 3600000), Math.abs((offsetMillis / 60000) % 60));
		// A zero offset takes the plus branch and yields GMT+00:00. The result always begins with
		// "GMT", so it is never empty.
		return ((offsetMillis < 0) ? "GMT-" : "GMT+") + gmt;
	}

	/**
	 * Reads two ints from a received buffer, cmd from bytes 0..3 and err from bytes 4..7. The int
	 * constants declared inside it are not used by its own code.
	 */
	public static class ErrorResp
	{
		public static final int CODE_6 = 6;
		public static final int CODE_7 = 7;
		public static final int CODE_1 = 1;
		public static final int CODE_3 = 3;
		public static final int CODE_4 = 4;
		public static final int CODE_2 = 2;
		public static final int CODE_5 = 5;
		public int cmd;
		public int err;

		public String toString() {
			return "Tcis_ErrorResp{cmd=" + this.cmd + ", err=" + this.err + '}';
		}

		/**
		 * obuf must hold at least 8 bytes for both reads to land inside it. Only those 8 bytes are
		 * read, and anything after them is ignored.
		 */
		public ErrorResp(byte[] obuf)
		{
			this.cmd = ByteUtils.bytesToIntLEAt(obuf, 0);
			this.err = ByteUtils.bytesToIntLEAt(obuf, 4);
		}
	}

	public static class PositionPacket {
			int id;
			Vector3f vector;

			/**
			 * Builds a 16-byte layout: id at 0..3, then the 12 bytes from Vector3f.encodeVector
			 * (x, y, z bit patterns) at 4..15. The id and vector fields are not involved.
			 */
			public static byte[] encodePosition(int id, float x, float y, float z) {
				byte[] buf = new byte[16];
				byte[] tmp = ByteUtils.intToBytesLE(id);
				System.arraycopy(tmp, 0, buf, 0, tmp.length);
				byte[] vectorBytes = Vector3f.encodeVector(x, y, z);
				System.arraycopy(vectorBytes, 0, buf, 4, vectorBytes.length);
				return buf;
			}
		}

	public static class IntPairPacket
		{
			int first;
			int second;

		/**
		 * Builds 8 bytes, first at 0..3 and second at 4..7. IntPairRaw and IntPairBytes produce
		 * the same layout.
		 */
		public static byte[] encodeIntPair(int first, int second) {
			byte[] buf = new byte[8];
			byte[] tmp = ByteUtils.intToBytesLE(first);
			byte[] tmp2 = ByteUtils.intToBytesLE(second);
			System.arraycopy(tmp, 0, buf, 0, tmp.length);
			System.arraycopy(tmp2, 0, buf, 4, tmp2.length);
			return buf;
		}
		}

	/**
	 * Field-only type with no encoder or decoder here. Each instance allocates its own 32-byte
	 * payload array.
	 */
	public static class FloatBlockPacket {
			byte[] payload = new byte[32];
			int id;
			FloatTripleHolder floats;
	}

	public static class ShortPairPacket {
			byte[] payload = new byte[32];
			short first;
			short second;

	}

	public static class TripleIntPacket
		{
			int first;
			int second;
			int third;

		/**
		 * The result is 24 bytes, but only offsets 0..11 are written (first, second, third in that
		 * order), so bytes 12..23 are always zero.
		 */
		public static byte[] encodeTriple(int first, int second, int third) {
			byte[] buf = new byte[24];
			byte[] tmp = ByteUtils.intToBytesLE(first);
			byte[] tmp2 = ByteUtils.intToBytesLE(second);
			byte[] tmp3 = ByteUtils.intToBytesLE(third);
			System.arraycopy(tmp, 0, buf, 0, 4);
			System.arraycopy(tmp2, 0, buf, 4, 4);
			System.arraycopy(tmp3, 0, buf, 8, 4);
			return buf;
		}
		}

	public static class QuadIntPacket
		{
		/**
		 * Builds 16 bytes: a fixed 0 at 0..3 and a fixed 1 at 4..7, then first at 8..11 and second
		 * at 12..15. For example, encodeQuad(5, 9) holds the ints 0, 1, 5, 9 in that order.
		 */
		public static byte[] encodeQuad(int first, int second) {
			byte[] buf = new byte[16];
			byte[] tmp0 = ByteUtils.intToBytesLE(0);
			byte[] tmp1 = ByteUtils.intToBytesLE(1);
			byte[] tmpA = ByteUtils.intToBytesLE(first);
			byte[] tmpB = ByteUtils.intToBytesLE(second);
			System.arraycopy(tmp0, 0, buf, 0, 4);
			System.arraycopy(tmp1, 0, buf, 4, 4);
			System.arraycopy(tmpA, 0, buf, 8, 4);
			System.arraycopy(tmpB, 0, buf, 12, 4);
			return buf;
		}
		}

	public static class ZeroOneIntPacket
		{
		/**
		 * Always the same 8 bytes, int 0 followed by int 1. These match the first half of
		 * QuadIntPacket.encodeQuad's output.
		 */
		public static byte[] encodeDefault() {
			byte[] buf = new byte[8];
			byte[] tmpA = ByteUtils.intToBytesLE(0);
			byte[] tmpB = ByteUtils.intToBytesLE(1);
			System.arraycopy(tmpA, 0, buf, 0, 4);
			System.arraycopy(tmpB, 0, buf, 4, 4);
			return buf;
		}
		}

	public static class ShortHeaderPacket {
			int id;
			short first;
			short second;

		/**
		 * The parameters are written in reverse order: second goes to 4..5 and first to 6..7, each
		 * cut to 16 bits by the cast, so first = 70000 is stored as 70000 - 65536 = 4464. Bytes
		 * 0..3 are always int 0. A null payload yields just the 8-byte header, and any other
		 * payload is copied whole from offset 8.
		 */
		public static byte[] encodeWithPayload(int first, int second, byte[] payload) {
			int len = payload != null ? payload.length : 0;
			byte[] buf = new byte[8 + len];
			byte[] tmpId = ByteUtils.intToBytesLE(0);
			byte[] tmpA = ByteUtils.shortToBytesLE((short)second);
			byte[] tmpB = ByteUtils.shortToBytesLE((short)first);
			System.arraycopy(tmpId, 0, buf, 0, tmpId.length);
			System.arraycopy(tmpA, 0, buf, 4, tmpA.length);
			System.arraycopy(tmpB, 0, buf, 6, tmpB.length);
			if (payload != null) {
				System.arraycopy(payload, 0, buf, 8, payload.length);
			}
			return buf;
		}
	}

	public static class IntPairBuffer {
			int first;
			int second;
			byte[] payload = new byte[8];

		/**
		 * Builds 16 bytes: first at 0..3, second at 4..7, and bytes 8..15 left zero. The zero tail
		 * matches the size of the class's 8-byte payload field.
		 */
		public static byte[] encodeIntPairBuffer(int first, int second) {
			byte[] buf = new byte[16];
			byte[] tmpA = ByteUtils.intToBytesLE(first);
			byte[] tmpB = ByteUtils.intToBytesLE(second);
			System.arraycopy(tmpA, 0, buf, 0, 4);
			System.arraycopy(tmpB, 0, buf, 4, 4);
			return buf;
		}
	}

	public static class IntPairRaw {
		public static byte[] encodeIntPairRaw(int first, int second) {
			byte[] buf = new byte[8];
			byte[] tmpA = ByteUtils.intToBytesLE(first);
			byte[] tmpB = ByteUtils.intToBytesLE(second);
			System.arraycopy(tmpA, 0, buf, 0, 4);
			System.arraycopy(tmpB, 0, buf, 4, 4);
			return buf;
		}
	}

	public static class IntHeadPacket {
			int first;
			int second;

		/**
		 * value goes into the low half of an 8-byte array and bytes 4..7 stay zero.
		 * LeadPacket.encodeLead and the single-int encoders such as encodeParam and encodeLevel
		 * use the same layout.
		 */
		public static byte[] encodeHead(int value) {
			byte[] buf = new byte[8];
			byte[] tmp = ByteUtils.intToBytesLE(value);
			System.arraycopy(tmp, 0, buf, 0, 4);
			return buf;
		}
	}

	public static class OneIntPacket {
			int first;
			int second;

		/**
		 * The first int is always 1 and value follows at 4..7. IntOnePairPacket.encodeOneAndValue
		 * produces identical bytes.
		 */
		public static byte[] encodeWithOne(int value) {
			byte[] buf = new byte[8];
			byte[] tmpA = ByteUtils.intToBytesLE(1);
			byte[] tmpB = ByteUtils.intToBytesLE(value);
			System.arraycopy(tmpA, 0, buf, 0, 4);
			System.arraycopy(tmpB, 0, buf, 4, 4);
			return buf;
		}
	}

	public static class LeadPacket {
			public static byte[] encodeLead(int value) {
				byte[] buf = new byte[8];
				byte[] tmp = ByteUtils.intToBytesLE(value);
				System.arraycopy(tmp, 0, buf, 0, 4);
				return buf;
			}
	}

	public static class IntTailPacket {
			int first;
			int second;

		/**
		 * Here value goes into the second slot (4..7) and the first four bytes stay zero.
		 * encodeTrail, encodeTrailing and encodeSuffix share this layout.
		 */
		public static byte[] encodeTail(int value) {
			byte[] buf = new byte[8];
			byte[] tmp = ByteUtils.intToBytesLE(value);
			System.arraycopy(tmp, 0, buf, 4, 4);
			return buf;
		}
	}

	public static class IntTrailPacket {
			int first;
			int second;

		public static byte[] encodeTrail(int value) {
			byte[] buf = new byte[8];
			byte[] tmp = ByteUtils.intToBytesLE(value);
			System.arraycopy(tmp, 0, buf, 4, 4);
			return buf;
		}
	}

	public static class IntTrailingPacket {
			int first;
			int second;

		public static byte[] encodeTrailing(int value) {
			byte[] buf = new byte[8];
			byte[] tmp = ByteUtils.intToBytesLE(value);
			System.arraycopy(tmp, 0, buf, 4, 4);
			return buf;
		}
	}

	public static class IntOnePairPacket {
			int first;
			int second;

		public static byte[] encodeOneAndValue(int value) {
			byte[] buf = new byte[8];
			byte[] tmpA = ByteUtils.intToBytesLE(1);
			byte[] tmpB = ByteUtils.intToBytesLE(value);
			System.arraycopy(tmpA, 0, buf, 0, 4);
			System.arraycopy(tmpB, 0, buf, 4, 4);
			return buf;
		}
	}

	public static class IntSuffixPacket {
			int first;
			int second;

		public static byte[] encodeSuffix(int value) {
			byte[] buf = new byte[8];
			byte[] tmp = ByteUtils.intToBytesLE(value);
			System.arraycopy(tmp, 0, buf, 4, 4);
			return buf;
		}
	}

	/**
	 * Plain two-int holder with no encoder. IntPairRecord is the same shape.
	 */
	public static class IntPairHolder
		{
			int first;
			int second;
		}

	public static class IntPairRecord
		{
			int first;
			int second;
		}

	public static class ByteHeaderPacket
		{
			byte[] spare = new byte[1];
			int sequence;
			short size;
			byte flags;
			byte kind;

		/**
		 * Builds 4 bytes: a constant 1 at byte 0, kind at byte 1, and size's two bytes at 2..3.
		 * The instance fields (spare, sequence, flags) are not used.
		 */
		public static byte[] encodeHeader(byte kind, short size) {
			byte[] buf = new byte[4];
			buf[0] = 1;
			buf[1] = kind;
			byte[] tmp = ByteUtils.shortToBytesLE(size);
			System.arraycopy(tmp, 0, buf, 2, 2);
			return buf;
		}

			/**
			 * A 16-byte header comes first, then the body. Byte 0 is 2, byte 1 is 0 and short 2
			 * sits at 2..3. seq goes at 4, size at 8, the low byte of flags at 10, the low byte of
			 * kind at 11, and the body length at 12. A null body gives length 0 and a 16-byte
			 * result.
			 */
			public static byte[] encodeFullPacket(int seq, short size, int flags, int kind, byte[] body) {
				int len = 0;
				if (body != null) len = body.length;

				byte[] buf = new byte[16 + len];
				buf[0] = 2;
				buf[1] = 0;
				byte[] tmp = ByteUtils.shortToBytesLE((short)2);
				System.arraycopy(tmp, 0, buf, 2, 2);
				byte[] tmpSeq = ByteUtils.intToBytesLE(seq);
				System.arraycopy(tmpSeq, 0, buf, 4, 4);
				byte[] tmpSize = ByteUtils.shortToBytesLE(size);
				buf[8] = tmpSize[0];
				buf[9] = tmpSize[1];
				buf[10] = ((byte)flags);
				buf[11] = ((byte)kind);
				byte[] tmplen = ByteUtils.intToBytesLE(len);
				System.arraycopy(tmplen, 0, buf, 12, 4);
				if (body != null) System.arraycopy(body, 0, buf, 16, len);
				return buf;
			}

			/**
			 * Uses the same field layout as encodeFullPacket minus its 4-byte prefix, so every
			 * offset is 4 lower: sequence 0..3, size 4..5, low byte of flags 6, low byte of kind
			 * 7, body length 8..11, body from 12. A 10-byte body gives 22 bytes; a null body gives
			 * 12 bytes with length 0.
			 */
			public static byte[] encodeBodyPacket(int sequence, short size, int flags, int kind, byte[] body){
				int len = 0;
				if (body != null) len = body.length;

				byte[] buf = new byte[12 + len];
				byte[] tmp0 = ByteUtils.intToBytesLE(sequence);
				System.arraycopy(tmp0, 0, buf, 0, 4);
				byte[] tmpSize = ByteUtils.shortToBytesLE(size);
				buf[4] = tmpSize[0];
				buf[5] = tmpSize[1];
				// The byte casts keep only the low 8 bits, so flags = 300 is stored as 300 - 256 =
				// 44.
				buf[6] = ((byte)flags);
				buf[7] = ((byte)kind);
				byte[] tmplen = ByteUtils.intToBytesLE(len);
				System.arraycopy(tmplen, 0, buf, 8, 4);
				if (body != null) System.arraycopy(body, 0, buf, 12, len);
				return buf;
			}
		}

	/**
	 * Field-only layout description with no encoder. Its 8-byte prefix and extra arrays are
	 * allocated per instance.
	 */
	public static class ExtendedHeaderPacket
		{
			byte[] prefix = new byte[8];
			int sequence;
			int length;
			short size;
			byte flags;
			byte kind;
			byte[] extra = new byte[8];
		}

	public static class IntBytePacket
		{
			int value;
			byte[] data = new byte[4];
		}

	public static class IntPayloadPacket
		{
			int value;
			byte[] data = new byte[4];

		public static byte[] encodeValue(int value) {
			byte[] buf = new byte[8];
			byte[] tmp = ByteUtils.intToBytesLE(value);

			System.arraycopy(tmp, 0, buf, 0, 4);

			return buf;
		}
		}

	public static class FloatTripleHolder
		{
			float x;
			float y;
			float z;
		}

	public static class Vector3f
		{
			public float x;
			public float y;
			public float z;

		/**
		 * Builds 20 bytes: x, y, z at 0..11 and first and second at 12..19. Floats go out as their
		 * IEEE 754 bit patterns via Float.floatToIntBits, so 1.0f is sent as 0x3F800000, and every
		 * NaN is reduced to one canonical pattern.
		 */
		public static byte[] encodeVectorWithIds(float x, float y, float z, int first, int second) {
			byte[] buf = new byte[20];

			byte[] tmpX = ByteUtils.intToBytesLE(Float.floatToIntBits(x));
			byte[] tmpY = ByteUtils.intToBytesLE(Float.floatToIntBits(y));
			byte[] tmpZ = ByteUtils.intToBytesLE(Float.floatToIntBits(z));
			byte[] tmpA = ByteUtils.intToBytesLE(first);
			byte[] tmpB = ByteUtils.intToBytesLE(second);

			System.arraycopy(tmpX, 0, buf, 0, 4);
			System.arraycopy(tmpY, 0, buf, 4, 4);
			System.arraycopy(tmpZ, 0, buf, 8, 4);
			System.arraycopy(tmpA, 0, buf, 12, 4);
			System.arraycopy(tmpB, 0, buf, 16, 4);

			return buf;
		}

		/**
		 * Only this constructor sets the public fields. The static encoders take raw floats and
		 * never read an instance.
		 */
		public Vector3f(float x, float y, float z)
				{
					this.x = x;
					this.y = y;
					this.z = z;
				}

		/**
		 * Builds 12 bytes in x, y, z order. PositionPacket.encodePosition embeds these bytes at
		 * offset 4.
		 */
		public static byte[] encodeVector(float x, float y, float z) {
			byte[] buf = new byte[12];

			byte[] tmpX = ByteUtils.intToBytesLE(Float.floatToIntBits(x));
			byte[] tmpY = ByteUtils.intToBytesLE(Float.floatToIntBits(y));
			byte[] tmpZ = ByteUtils.intToBytesLE(Float.floatToIntBits(z));

			System.arraycopy(tmpX, 0, buf, 0, 4);
			System.arraycopy(tmpY, 0, buf, 4, 4);
			System.arraycopy(tmpZ, 0, buf, 8, 4);

			return buf;
		}
		}

	public static class IntPayloadHolder
		{
			int first;
			int second;
			byte[] data = new byte[4];
		}

	public static class IntBytesRecord
		{
			int value;
			byte[] data = new byte[4];
		}

	public static class IntValueBlock
		{
			int value;
			byte[] data = new byte[4];

		public static byte[] encodeBlock(int value) {
			byte[] buf = new byte[8];
			byte[] tmp = ByteUtils.intToBytesLE(value);
			System.arraycopy(tmp, 0, buf, 0, 4);
			return buf;
		}
	}

	/**
	 * count is a separate public field; nothing here keeps it equal to items.size().
	 */
	public static class ObjectListHolder
		{
			public List<ListItem> items = new ArrayList<ListItem>();
			public int count;
		}

	public static class ItemListPacket
		{
			List<ListItem> items = new ArrayList<ListItem>();
			int count;

		/**
		 * Builds 24 bytes: a fixed 1 at 0..3, the first 8 bytes of head at 4..11, valueB at
		 * 12..15, zero at 16..19 and valueA at 20..23. Note that valueB is written before valueA.
		 * head must hold at least 8 bytes, or arraycopy throws IndexOutOfBoundsException; a null
		 * head throws NullPointerException.
		 */
		public static byte[] encodeItems(byte[] head, int valueA, int valueB) {
			byte[] buf = new byte[24];

			byte[] tmpCount = ByteUtils.intToBytesLE(1);
			System.arraycopy(tmpCount, 0, buf, 0, 4);

			System.arraycopy(head, 0, buf, 4, 8);

			byte[] tmpB = ByteUtils.intToBytesLE(valueB);
			System.arraycopy(tmpB, 0, buf, 12, 4);

			byte[] tmpZero = ByteUtils.intToBytesLE(0);
			System.arraycopy(tmpZero, 0, buf, 16, 4);

			byte[] tmpA = ByteUtils.intToBytesLE(valueA);
			System.arraycopy(tmpA, 0, buf, 20, 4);

			return buf;
		}
		}

	/**
	 * range refers to ByteRangePair, a non-static inner class, so filling it needs an AVIOCTRLDEFs
	 * instance.
	 */
	public static class ListItem
		{
			public int third;
			public int second;
			public int first;
			public ByteRangePair range;
		}

	/**
	 * startAddr and endAddr are 4-byte arrays, while ByteRangePair holds the same idea as two
	 * ByteQuad objects.
	 */
	public class ByteRangePacket
		{
			byte[] startAddr = new byte[4];
			byte[] endAddr = new byte[4];
			byte rangeFlag;
			byte rangeType;
		}

	public class ByteRangePair
		{
			ByteQuad start;
			ByteQuad end;
		}

	public static class ByteQuad
		{
			byte first;
			byte second;
			byte third;
			byte fourth;
		}

	public static class IntBytesHolder
		{
			int value;
			byte[] data = new byte[4];
		}

	public static class IntBytesPacket
		{
			int first;
			int second;
			byte[] data = new byte[4];

		/**
		 * Builds 12 bytes with first at 4..7. Bytes 0..3 and 8..11 stay zero. IntPacketD,
		 * IntHeaderBytes and IntHeaderRecord encode the same way.
		 */
		public static byte[] encodeBytesAt4(int first) {
			byte[] buf = new byte[12];
			byte[] tmpA = ByteUtils.intToBytesLE(first);
			System.arraycopy(tmpA, 0, buf, 4, 4);
			return buf;
		}
	}

	public class IntBytesNode
		{
			int value;
			byte[] data = new byte[4];
		}

	public static class ZeroPacket
		{
			int first;
			int second = 0;

		/**
		 * Writing int 0 into a freshly zeroed array changes nothing, so the result is twelve zero
		 * bytes.
		 */
		public static byte[] encodeZero() {
			byte[] buf = new byte[12];
			byte[] tmpA = ByteUtils.intToBytesLE(0);
			System.arraycopy(tmpA, 0, buf, 4, 4);
			return buf;
		}
	}

	public static class BoolPacket
		{
			int first;
			int second;
			byte[] data = new byte[4];

		/**
		 * true is stored as int 1 and false as int 0 at offsets 4..7. The rest of the 12 bytes
		 * stay zero.
		 */
		public static byte[] encodeBool(boolean value) {
			byte[] buf = new byte[12];
			byte[] tmpA = ByteUtils.intToBytesLE(value ? 1 : 0);
			System.arraycopy(tmpA, 0, buf, 4, 4);
			return buf;
		}
	}

	public static class IntPacketD
		{
			int first;
			int second;
			byte[] data = new byte[4];

		public static byte[] encodeIntValue(int value)
			{
				byte[] buf = new byte[12];
				byte[] tmpA = ByteUtils.intToBytesLE(value);
				System.arraycopy(tmpA, 0, buf, 4, 4);
				return buf;
			}
		}

	/**
	 * Field-only shape: one byte, two ints and three reserved bytes. ByteIntsRecord and
	 * ByteIntsEntry repeat it.
	 */
	public static class ByteIntsPacket
		{
			byte[] reserved = new byte[3];
			int first;
			int second;
			byte kind;
		}

	public static class IntDataRecord
		{
			int value;
			byte[] data = new byte[4];
		}

	public static class IntDataHolder
		{
			int value;
			byte[] data = new byte[4];
		}

	public static class IntHeaderBytes
		{
			int first;
			int second;
			byte[] data = new byte[4];

		public static byte[] encodeHeaderValue(int first)
			{
				byte[] buf = new byte[12];
				byte[] tmpA = ByteUtils.intToBytesLE(first);
				System.arraycopy(tmpA, 0, buf, 4, 4);
				return buf;
			}
		}

	public static class ByteIntsRecord
		{
			byte[] reserved = new byte[3];
			int first;
			int second;
			byte kind;
		}

	public static class IntDataBlock
		{
			int value;
			byte[] data = new byte[4];
		}

	public static class IntDataEntry
		{
			int value;
			byte[] data = new byte[4];
		}

	public static class IntHeaderRecord
		{
			int first;
			int second;
			byte[] data = new byte[4];

		public static byte[] encodeHeaderRecord(int first)
			{
				byte[] buf = new byte[12];
				byte[] tmpA = ByteUtils.intToBytesLE(first);
				System.arraycopy(tmpA, 0, buf, 4, 4);
				return buf;
			}
		}

	public static class ByteIntsEntry
		{
			byte[] reserved = new byte[3];
			int first;
			int second;
			byte kind;
		}

	public static class IntDataSlot
		{
			int value;
			byte[] data = new byte[4];
		}

	public static class IntDataCell
		{
			int value;
			byte[] data = new byte[4];
		}

	public class IntDataNode
		{
			int value;
			byte[] data = new byte[4];
		}

	/**
	 * Non-static inner class, so it needs an outer instance. ByteBuffer1KHolder is the static twin
	 * with the same 1024-byte array.
	 */
	public class ByteBuffer1K
		{
			byte[] buffer = new byte[ 1024 ];
		}

	public static class ByteBuffer1KHolder
		{
			byte[] buffer = new byte[ 1024 ];
		}

	public static class EcpQrcodeContent
		{
			public byte[] accountName = new byte[64]; //account name ,longest 64 Byte
			public byte[] accountPassword = new byte[64]; //password ,longest 64 Byte
			int type;
			public byte[] extraInfo = new byte[48];
			public byte[] reserved = new byte[48];

		/**
		 * Builds 228 bytes: account at 0..63, pwd at 64..127, p2pType at 128..131, extra at
		 * 132..179, and 180..227 left zero. getBytes() uses the platform default charset, so
		 * non-ASCII characters take several bytes each and count against the field limits.
		 */
		public static byte[] encodeContent(final String account, final String pwd,
									final int p2pType, final String extra) {
			byte[] buf = new byte[64 + 64 + 4 + 48 + 48];

			try {
				byte[] tmp1 = new byte[64];
				byte[] tmp2 = account.getBytes();
				// A string longer than its field (64 bytes, or 48 for extra) throws here, and so
				// does a null argument. The catch below logs it and null is returned.
				System.arraycopy(tmp2, 0, tmp1, 0, tmp2.length);
				// Zeroes the remainder of the field after the copied text; a 10-byte account
				// leaves bytes 10..63 zero.
				Arrays.fill(tmp1, tmp2.length, 64, (byte) 0);
				System.arraycopy(tmp1, 0, buf, 0, 64);

				// tmp1 and tmp2 swap roles from here on: tmp1 now holds the source bytes and tmp2
				// the zero-padded field.
				tmp1 = pwd.getBytes();
				tmp2 = new byte[64];
				System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
				Arrays.fill(tmp2, tmp1.length, 64, (byte) 0);
				System.arraycopy(tmp2, 0, buf, 64, 64);

				byte[] tmp = ByteUtils.intToBytesLE(p2pType);
				System.arraycopy(tmp, 0, buf, 64 + 64, 4);

				tmp1 = extra.getBytes();
				tmp2 = new byte[48];
				System.arraycopy(tmp1, 0, tmp2, 0, tmp1.length);
				Arrays.fill(tmp2, tmp1.length, 48, (byte) 0);
				// tmp2.length is 48 here, the size of the extra field, not the length of the text.
				System.arraycopy(tmp2, 0, buf, 64 + 64 + 4, tmp2.length);
			} catch (Throwable throwable) {
				TgLogger.error("AVIOCTRL", "error while EcpQrcodeContent parseContent = " + throwable);
				// Callers receive null on any failure and must check for it before sending.
				return null;
			}
			return buf;
		}
		}

	/**
	 * Field-only record. entries starts as a one-slot array whose slot is null until assigned.
	 */
	public static class ResponseHeader
		{
			public byte flags;
			public byte[] marker = new byte[1];
			public byte version;
			public byte kind;
			public int total;
			public int sequence;
			public EntryRecord[] entries = new EntryRecord[1];
		}

	public static class PaddedIdPacket
		{
			public byte[] pad = new byte[3];
			public int id = 0;

		/**
		 * Built from a fresh default instance, whose id is 0 and whose pad is untouched. The
		 * result is the id's four bytes at 0..3 followed by three zero pad bytes at 4..6, seven
		 * bytes in total.
		 */
		public static byte[] encodeDefault() {
			byte[] buf = new byte[7];
			PaddedIdPacket tmp = new PaddedIdPacket();
			byte[] tmpId = ByteUtils.intToBytesLE(tmp.id);
			System.arraycopy(tmpId, 0, buf, 0, 4);
			System.arraycopy(tmp.pad, 0, buf, 4, 3);
			return buf;
		}
		}

	public static class IoCtrlPacketBuilder
		{
		/**
		 * Builds 4 + text length bytes: unid at 0..3, then the text's default-charset bytes with
		 * no length field or terminator. Empty text yields 4 bytes, and null text throws
		 * NullPointerException.
		 */
		public static byte[] encodeIdString(int unid, String text) {
			byte[] tmp = text.getBytes();
			byte[] buf = new byte[4 + tmp.length];
			byte[] tmpA = ByteUtils.intToBytesLE(unid);
			System.arraycopy(tmpA, 0, buf, 0, 4);
			System.arraycopy(tmp, 0, buf, 4, tmp.length);
			return buf;
		}

		}

	/** Asks a lock bell for its door state (1116); the device answers 1117 with the state int. */
	public static class LockStatusCheckReq
		{
		/** One reserved int, zero. */
		public static byte[] buildContent() {
			return ByteUtils.intToBytesLE(0);
		}
		}

	/**
	 * The time field is null until assigned; DateTimePacket(byte[]) is the shown way to fill one
	 * from 8 received bytes.
	 */
	public static class EntryRecord
		{
			public byte[] reserved = new byte[3];
			public DateTimePacket time;
			public byte kind;
			public int id;
		}

	public static class TimeRangePacket
		{
			DateTimePacket start;
			DateTimePacket end;
			byte flag;
			byte[] padding = new byte[3];
			int count;

		/**
		 * Builds 24 bytes: the start time as an 8-byte DateTimePacket layout at 0..7, the end time
		 * at 8..15, duation at 16..19 and flag at 20, with 21..23 left zero. Both times are broken
		 * down in the default time zone, since Calendar.getInstance() uses it.
		 */
		public static byte[] encodeTimeRange(long start, long end, int duation, byte flag) {
			byte[] buf = new byte[24];
			Calendar cal = Calendar.getInstance();

			cal.setTimeInMillis(start);
			// Calendar.MONTH is zero-based, so +1 stores March as 3. DAY_OF_WEEK runs from Sunday
			// = 1 to Saturday = 7.
			byte[] tmp = DateTimePacket.encodeDateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
			System.arraycopy(tmp, 0, buf, 0, 8);

			cal.setTimeInMillis(end);
			tmp = DateTimePacket.encodeDateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
			System.arraycopy(tmp, 0, buf, 8, 8);

			tmp = ByteUtils.intToBytesLE(duation);
			System.arraycopy(tmp, 0, buf, 16, 4);

			buf[20] = flag;

			return buf;
		}


		}

	public static class DateTimePacket
		{
			private byte[] raw;
			public short year;
			public byte month;
			public byte day;
			public byte hour;
			public byte minute;
			public byte second;
			public byte dayOfWeek;

		/**
		 * Builds 8 bytes: year's two bytes at 0..1, then month, day, dayOfWeek, hour, minute and
		 * second at 2..7. dayOfWeek sits before hour, and the constructor below reads the same
		 * order.
		 */
		public static byte[] encodeDateTime(int year, int month, int day, int dayOfWeek, int hour, int minute, int second) {
			byte[] buf = new byte[8];

			byte[] tmp = ByteUtils.shortToBytesLE((short)year);
			System.arraycopy(tmp, 0, buf, 0, tmp.length);

			buf[2] = ((byte)month);
			buf[3] = ((byte) day);
			buf[4] = ((byte)dayOfWeek);
			buf[5] = ((byte)hour);
			buf[6] = ((byte)minute);
			buf[7] = ((byte)second);

			return buf;
		}

			/**
			 * 把对象转换为毫秒
			 *
			 * @return 毫秒
			 */
			public long toMillis() {
				// The stored fields are read as GMT, and month - 1 turns the 1-based month back
				// into Calendar's zero-based one. dayOfWeek is ignored. cal.set does not clear
				// MILLISECOND, so the result keeps the current instant's milliseconds.
				final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal.set(year, month - 1, day, hour, minute, second);
				return cal.getTimeInMillis();
			}

			/**
			 * 转成字符串显示。
			 *
			 * @return 日期字符
			 */
			public String toDisplayString() {
				// toMillis already returns an absolute instant, so only the formatter's zone
				// matters. It shows the time in the default zone, using SimpleDateFormat's default
				// pattern for the default locale.
				final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				cal.setTimeInMillis(toMillis());
				SimpleDateFormat format = new SimpleDateFormat();
				format.setTimeZone(TimeZone.getDefault());
				return format.format(cal.getTime());
			}


		/**
		 * obuf needs at least 8 bytes. raw keeps a copy of those bytes, and the single-byte fields
		 * are signed, so a stored byte of 200 would read back as -56.
		 */
		public DateTimePacket(byte[] obuf)
				{
					this.raw = new byte[8];
					System.arraycopy(obuf, 0, this.raw, 0, 8);
					this.year = ByteUtils.bytesToShort(obuf, 0);
					this.month = obuf[2];
					this.day = obuf[3];
					this.dayOfWeek = obuf[4];
					this.hour = obuf[5];
					this.minute = obuf[6];
					this.second = obuf[7];
				}

			/**
			 * Returns the internal array itself, so changes a caller makes to it show up in this
			 * object. It is null for objects made with the no-argument constructor.
			 */
			public byte[] getRaw() {
				return this.raw;
			}

			public DateTimePacket() {}
		}

	public static class IntPairBytes
		{
			int first;
			int second;

		public static byte[] encodePairBytes(int first, int second) {
			byte[] buf = new byte[8];
			byte[] tmp = ByteUtils.intToBytesLE(first);
			System.arraycopy(tmp, 0, buf, 0, 4);
			tmp = ByteUtils.intToBytesLE(second);
			System.arraycopy(tmp, 0, buf, 4, 4);
			return buf;
		}
		}

	public class IntBytesSlot
		{
			byte[] data = new byte[4];
			int first;
			int second;
		}

	public static class TimedBlockPacket
		{
			byte[] timeBlock = new byte[8];
			int second;
			byte[] trailer = new byte[4];
			int first;
			int third;

		/**
		 * The parameters go in the order given, third at 0..3, second at 4..7 and first at 8..11,
		 * followed by 8 bytes of time at 12..19. Bytes 20..23 stay zero. time must hold at least 8
		 * bytes or arraycopy throws.
		 */
		public static byte[] encodeWithBlob(int third, int second, int first, byte[] time) {
			byte[] buf = new byte[24];

			byte[] tmpA = ByteUtils.intToBytesLE(third);
			System.arraycopy(tmpA, 0, buf, 0, 4);

			tmpA = ByteUtils.intToBytesLE(second);
			System.arraycopy(tmpA, 0, buf, 4, 4);

			tmpA = ByteUtils.intToBytesLE(first);
			System.arraycopy(tmpA, 0, buf, 8, 4);

			System.arraycopy(time, 0, buf, 12, 8);

			return buf;
		}

		/**
		 * Same layout as encodeWithBlob, but the 8 time bytes are built from start with
		 * encodeDateTime in the default time zone.
		 */
		public static byte[] encodeWithTime(int third, int second, int first, long start) {
			byte[] buf = new byte[24];

			byte[] tmpA = ByteUtils.intToBytesLE(third);
			System.arraycopy(tmpA, 0, buf, 0, 4);

			tmpA = ByteUtils.intToBytesLE(second);
			System.arraycopy(tmpA, 0, buf, 4, 4);

			tmpA = ByteUtils.intToBytesLE(first);
			System.arraycopy(tmpA, 0, buf, 8, 4);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(start);
			byte[] tmp = DateTimePacket.encodeDateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
			System.arraycopy(tmp, 0, buf, 12, 8);

			return buf;
		}
	}

	public static class SixBytePacket
		{
			byte first;
			byte second;
			byte third;
			byte fourth;
			byte fifth;
			byte sixth;
			byte[] reserved = new byte[2];

		/**
		 * The six bytes fill 0..5 in argument order. Bytes 6..7 stay zero, matching the 2-byte
		 * reserved field.
		 */
		public static byte[] encodeSixBytes(byte first, byte second, byte third, byte fourth, byte fifth, byte sixth) {
			byte[] buf = new byte[8];
			buf[0] = first;
			buf[1] = second;
			buf[2] = third;
			buf[3] = fourth;
			buf[4] = fifth;
			buf[5] = sixth;
			return buf;
		}
		}

	public static class IntTripleNodePacket
		{
			IntTripleNode triple;
			byte[] reserved = new byte[3];

		/**
		 * Builds 20 bytes: the four ints at 0..15, then an explicit int 0 at 16..19.
		 */
		public static byte[] encodeFourInts(int first, int second, int third, int fourth) {
			byte[] buf = new byte[20];
			System.arraycopy(ByteUtils.intToBytesLE(first), 0, buf, 0, 4);
			System.arraycopy(ByteUtils.intToBytesLE(second), 0, buf, 4, 4);
			System.arraycopy(ByteUtils.intToBytesLE(third), 0, buf, 8, 4);
			System.arraycopy(ByteUtils.intToBytesLE(fourth), 0, buf, 12, 4);
			System.arraycopy(ByteUtils.intToBytesLE(0), 0, buf, 16, 4);
			return buf;
		}
		}

	public class IntTripleNode
		{
			int first;
			int second;
			int third;
		}

	public class PublicIntPair
		{
			public int first;
			public int second;
		}

	public static class IntParamPacket
		{
			int value;
			byte[] data = new byte[4];

		public static byte[] encodeParam(int value) {
			byte[] buf = new byte[8];
			System.arraycopy(ByteUtils.intToBytesLE(value), 0, buf, 0, 4);
			return buf;
		}
		}

	public class ByteIntNode
		{
			byte kind;
			int value;
			byte[] reserved = new byte[3];
		}

	public static class IntOptionPacket
		{
			int value;
			byte[] data = new byte[4];

		public static byte[] encodeOption(int value) {
			byte[] buf = new byte[8];
			System.arraycopy(ByteUtils.intToBytesLE(value), 0, buf, 0, 4);
			return buf;
		}
		}

	public class ByteIntItem
		{
			byte kind;
			int value;
			byte[] reserved = new byte[3];
		}

	public static class IntSettingPacket
		{
			int value;
			byte[] data = new byte[4];

		public static byte[] encodeSetting(int value) {
			byte[] buf = new byte[8];
			System.arraycopy(ByteUtils.intToBytesLE(value), 0, buf, 0, 4);
			return buf;
		}
		}

	public static class IntModePacket
		{
			int value;
			byte[] data = new byte[4];

		public static byte[] encodeMode(int value) {
			byte[] buf = new byte[8];
			System.arraycopy(ByteUtils.intToBytesLE(value), 0, buf, 0, 4);
			return buf;
		}
		}

	public static class IntPairBytePacket
		{
			byte kind;
			int first;
			int second;
			byte[] reserved = new byte[3];

		/**
		 * Builds 12 bytes: first at 0..3, second at 4..7 and kind at byte 8, with 9..11 zero.
		 */
		public static byte[] encodeIntPairWithByte(int first, int second, byte kind) {
			byte[] buf = new byte[12];
			byte[] tmpA = ByteUtils.intToBytesLE(first);
			byte[] tmpB = ByteUtils.intToBytesLE(second);
			System.arraycopy(tmpA, 0, buf, 0, 4);
			System.arraycopy(tmpB, 0, buf, 4, 4);
			buf[8] = kind;
			return buf;
		}
		}

	public class ByteIntCell
		{
			byte kind;
			int value;
			byte[] reserved = new byte[3];
		}

	public static class IntStatePacket
		{
			int value;
			byte[] data = new byte[4];

		public static byte[] encodeState(int value) {
			byte[] buf = new byte[8];
			System.arraycopy(ByteUtils.intToBytesLE(value), 0, buf, 0, 4);
			return buf;
		}
		}

	public class ByteIntUnit
		{
			byte kind;
			int value;
			byte[] reserved = new byte[3];
		}

	public static class IntFlagPacket
		{
			byte kind;
			int value;
			byte[] reserved = new byte[3];

		/**
		 * Builds 8 bytes: value at 0..3 and flag at byte 4, with 5..7 zero.
		 */
		public static byte[] encodeIntWithFlag(int value, byte flag) {
			byte[] buf = new byte[8];
			System.arraycopy(ByteUtils.intToBytesLE(value), 0, buf, 0, 4);
			buf[4] = flag;
			return buf;
		}
		}

	public class ByteIntValue
		{
			byte kind;
			int value;
			byte[] reserved = new byte[3];
		}

	public static class IntLevelPacket
		{
			int value;
			byte[] data = new byte[4];

		public static byte[] encodeLevel(int value) {
			byte[] buf = new byte[8];
			System.arraycopy(ByteUtils.intToBytesLE(value), 0, buf, 0, 4);
			return buf;
		}
		}

	public static class StaticBuffer4 {
			/**
			 * The array is static and getBuffer returns it without copying, so every caller shares
			 * the same four bytes, and a write by one is seen by all.
			 */
			static byte[] buffer = new byte[4];
			public static byte[] getBuffer() {
				return buffer;
			}

	}

	/**
	 * Non-static field-only holder: four ints, two 16-byte blocks and 8 reserved bytes, with no
	 * encoder.
	 */
	public class IntDataNodeHolder
	{
		int first;
		int second;
		int third;
		int fourth;
		byte[] firstBlock = new byte[16];
		byte[] secondBlock = new byte[16];
		byte[] reserved = new byte[8];
	}

	public class ByteArray3Holder {
			byte[] bytes = new byte[3];
		}

	public static class IntPairEncoder
		{
			byte[] bytes = new byte[ 4 ];

		/**
		 * Builds 12 bytes: first at 0..3 and second at 4..7, with 8..11 zero.
		 */
		public static byte[] encodeIntPairPadded(int first, int second) {
			byte[] buf = new byte[12];
			byte[] tmp = ByteUtils.intToBytesLE(first);
			System.arraycopy(tmp, 0, buf, 0, 4);
			tmp = ByteUtils.intToBytesLE(second);
			System.arraycopy(tmp, 0, buf, 4, 4);
			return buf;
		}
	}

	public class ByteArray4Holder {
			byte[] bytes = new byte[4];
		}

	public static class DoubleBytesPacket
		{
			byte[] tail = new byte[10];
			byte[] first = new byte[32];
			byte[] second = new byte[32];

		/**
		 * Builds 76 bytes: first from 0, second from 32, a at 64, b at 65, and 66..75 zero. Each
		 * array is copied whole, so each should fit its 32-byte slot. A longer first runs into
		 * second's slot and is overwritten there, a longer second reaches 64..65 where a and b
		 * overwrite it, and a copy past byte 75 throws IndexOutOfBoundsException.
		 */
		public static byte[] encodeDouble(byte[] first, byte[] second, byte a, byte b) {
			byte[] buf = new byte[76];

			System.arraycopy(first, 0, buf, 0, first.length);
			System.arraycopy(second, 0, buf, 32, second.length);

			buf[64] = a;
			buf[65] = b;

			return buf;
		}
		}

		public class WifiListPacket {
			int count;
			SWifiAp[] aps = new SWifiAp[1];
		}

	public class ByteArrayHolder
	{
		byte[] bytes = new byte[4];

		public byte[] getBytes() {
			return this.bytes;
		}
	}

	public class ByteArrayHolderB {
			byte[] bytes = new byte[4];
		}

	/**
	 * Holds a 32-byte ssid plus four single bytes. It can be filled from a 36-byte buffer, from
	 * separate values, or from a Parcel.
	 */
	public static class SWifiAp implements Parcelable
		{
			public byte flags;
			public byte status;
			public byte type;
			public byte quality;
			public byte[] ssid;

			public int describeContents() {
				return 0;
			}

			public void writeToParcel(Parcel dest, int flags) {
				// The write order must match the read order in SWifiAp(Parcel): ssid, type,
				// quality, flags, status. That is also the order the byte-array constructor reads
				// at offsets 32..35.
				dest.writeByteArray(this.ssid);
				dest.writeByte(this.type);
				dest.writeByte(this.quality);
				dest.writeByte(this.flags);
				dest.writeByte(this.status);
			}

			protected SWifiAp(Parcel in)
			{
				// The array is preallocated to 32 bytes because Parcel.readByteArray fills an
				// existing array and throws if the parcelled length differs. Every constructor
				// shown makes ssid 32 bytes, so the lengths agree.
				in.readByteArray(this.ssid = new byte[32]);
				this.type = in.readByte();
				this.quality = in.readByte();
				this.flags = in.readByte();
				this.status = in.readByte();
			}

			/**
			 * Up to 32 ssid bytes are copied starting at obuf[0]. An empty buffer leaves ssid
			 * all zero.
			 */
			public SWifiAp(byte[] obuf)
			{
				this.ssid = new byte[32];
				int len = Math.min(this.ssid.length, obuf.length);
				if (len > 0) {
					System.arraycopy(obuf, 0, this.ssid, 0, len);
				}
				// The four status bytes are read only when obuf is at least 36 bytes. A shorter
				// buffer, for example one holding just an ssid, leaves them zero.
				if (obuf.length >= getSize()) {
					this.type = obuf[32];
					this.quality = obuf[33];
					this.flags = obuf[34];
					this.status = obuf[35];
				}
			}

			public SWifiAp(byte[] ssid, byte type, byte quality, byte flags, byte status)
			{
				this.ssid = new byte[32];
				// A longer ssid is cut to 32 bytes and a shorter one is zero-padded, so a 5-byte
				// name fills 0..4 and leaves 5..31 zero. A null ssid throws NullPointerException.
				System.arraycopy(ssid, 0, this.ssid, 0, Math.min(ssid.length, this.ssid.length));
				this.type = type;
				this.quality = quality;
				this.flags = flags;
				this.status = status;
			}

			/**
			 * 36 is the 32 ssid bytes plus the four single-byte fields.
			 */
			public static int getSize() {
				return 36;
			}

			public static final Creator<SWifiAp> CREATOR = new Creator(){

				public SWifiAp createFromParcel(Parcel source) {
					return null;
				}

				public Object[] newArray(int size) {
					return new Object[0];
				}
			};
		}

	public static class ByteIntBytesPacket
		{
			byte[] reserved = new byte[3];
			byte kind;
			int value;

		/**
		 * Builds 8 bytes: first at 0..3 and value at byte 4, with 5..7 zero.
		 */
		public static byte[] encodeIntWithByte(int first, byte value) {
			byte[] buf = new byte[8];
			byte[] tmpA = ByteUtils.intToBytesLE(first);
			System.arraycopy(tmpA, 0, buf, 0, 4);
			buf[4] = value;
			return buf;
		}
	}

	public class CharNameHolder
		{
			public char[] name = new char[7];
			public int type;
		}

	public class CharArray4Holder
		{
			public char[] chars = new char[4];
		}

	public class IntPairBytesHolder
		{
			public int first;
			public int second;
			public byte[] data = new byte[4];
		}

	/**
	 * Non-static twin of ListHeaderPacket's fields; its encoders live only in ListHeaderPacket.
	 */
	public class ListHeaderHolder
		{
			short reserved1;
			short reserved2;
			short reserved3;
			int length;
			int cmd;
			short count;
			List<ListEntryPacket> items = new ArrayList<>();
		}

	public static class IntValuePacket
		{
			int value;
			byte[] data = new byte[4];

		public static byte[] encodeHolder(int value)
			{
				byte[] buf = new byte[8];
				byte[] tmpA = ByteUtils.intToBytesLE(value);
				System.arraycopy(tmpA, 0, buf, 0, 4);
				return buf;
			}
		}

	public class ByteIntBytesHolder
		{
			byte kind;
			byte[] data = new byte[4];
		}

	public static class ListHeaderPacket
		{
			short reserved1;
			short reserved2;
			short reserved3;
			int length;
			int cmd;
			short count;
			List<ListEntryPacket> items = new ArrayList<>();

		/**
		 * The total size is 16 header bytes, plus 16 per item, plus the tail. encodeList fills the
		 * front and bytes 6..7 are then overwritten with 1 when items is null and 2 otherwise. For
		 * 2 items and an 8-byte tail the size is 16 + 32 + 8 = 56: encodeList fills 0..47 and the
		 * tail lands at 48..55.
		 */
		public static byte[] encodeListWithTail(int flags, short cmd, List<byte[]> items, byte[] tail) {
			int len = 0;
			int sz = 1;
			if (items != null) {
				len = items.size() * 16;
				sz = 2;
			}
			int length = 16;
			if (tail != null) {
				length += tail.length;
			}
			length += len;

			byte[] buf = new byte[length];
			byte[] tmpA = ListHeaderPacket.encodeList(flags, cmd, items);
			// With items null, encodeList returns only 14 bytes. The tail then starts at 14, and
			// the last two bytes of the array stay zero; an 8-byte tail gives 24 bytes with 22..23
			// zero.
			if (tmpA != null && tmpA.length > 0) {
				System.arraycopy(tmpA, 0, buf, 0, tmpA.length);
				byte[] tmpSz = ByteUtils.shortToBytesLE((short)sz);
				System.arraycopy(tmpSz, 0, buf, 6, 2);

				if (tail != null) {
					System.arraycopy(tail, 0, buf, tmpA.length, tail.length);
				}
			}
			return buf;
		}

		/**
		 * Header: int 0 at 0..3, short 1 at 4..5, short 0 at 6..7, first at 8..11 and cmd at
		 * 12..13. When items is non-null, its count follows at 14..15 and each item takes a
		 * 16-byte slot from 16 on. A non-null but empty list still gets the count field and yields
		 * 16 bytes; a null list yields 14.
		 */
		public static byte[] encodeList(int first, short cmd, List<byte[]> items) {
			int len = 0;
			if (items != null) len = items.size() * 16 + 2;
			byte[] buf = new byte[14 + len];

			byte[] tmpZero = ByteUtils.intToBytesLE(0);
			byte[] tmpOne = ByteUtils.shortToBytesLE((short)1);
			byte[] tmpZ = ByteUtils.shortToBytesLE((short)0);
			byte[] tmpA = ByteUtils.intToBytesLE(first);
			byte[] tmpB = ByteUtils.shortToBytesLE(cmd);

			System.arraycopy(tmpZero, 0, buf, 0, 4);
			System.arraycopy(tmpOne, 0, buf, 4, 2);
			System.arraycopy(tmpZ, 0, buf, 6, 2);
			System.arraycopy(tmpA, 0, buf, 8, 4);
			System.arraycopy(tmpB, 0, buf, 12, 2);

			if (len > 0) {
				tmpA = ByteUtils.shortToBytesLE((short)items.size());
				System.arraycopy(tmpA, 0, buf, 14, 2);

				int i = 0;
				for (byte[] item : items) {
					// Each item must hold at least 16 bytes or arraycopy throws; only the first 16
					// bytes are used. ListEntryPacket.encodeEntry produces exactly this size.
					System.arraycopy(item, 0, buf, 16 + i * 16, 16);
					++i;
				}
			}

			return buf;
		}
	}

	public static class ListEntryPacket
		{
			int start;
			int end;
			int id;
			int extra;

		/**
		 * Builds 16 bytes in the order start, end, id, extra. This matches one item slot in
		 * ListHeaderPacket.encodeList.
		 */
		public static byte[] encodeEntry(int start, int end, int id, int extra) {
			byte[] buf = new byte[16];

			byte[] tmpStart = ByteUtils.intToBytesLE(start);
			byte[] tmpEnd = ByteUtils.intToBytesLE(end);
			byte[] tmpId = ByteUtils.intToBytesLE(id);
			byte[] tmpExtra = ByteUtils.intToBytesLE(extra);

			System.arraycopy(tmpStart, 0, buf, 0, 4);
			System.arraycopy(tmpEnd, 0, buf, 4, 4);
			System.arraycopy(tmpId, 0, buf, 8, 4);
			System.arraycopy(tmpExtra, 0, buf, 12 , 4);

			return buf;
		}
		}

	public static class IntValueCodec {
		/**
		 * Builds 8 bytes with value at 0..3 and 4..7 zero, the same as
		 * IntPayloadPacket.encodeValue.
		 */
		public static byte[] encodeValue(int value) {
			byte[] buf = new byte[8];
			byte[] tmp = ByteUtils.intToBytesLE(value);
			System.arraycopy(tmp, 0, buf, 0, 4);
			return buf;
		}
	}

	public static class MixedHeaderPacket
		{
			byte[] reserved = new byte[3];
			byte flagA;
			byte flagB;
			byte kind;
			short size;
			int seqA;
			int seqB;

		/**
		 * Builds 16 bytes: size at 0..1, kind at 2, flagA at 3, flagB at 4, seqA at 8..11 and seqB
		 * at 12..15. Bytes 5..7 stay zero.
		 */
		public static byte[] encodeMixed(short size, byte kind, byte flagA, byte flagB, int seqA, int seqB)
			{
				byte[] buf = new byte[16];
				byte[] tmpA = ByteUtils.shortToBytesLE(size);
				System.arraycopy(tmpA, 0, buf, 0, 2);

				buf[2] = kind;
				buf[3] = flagA;
				buf[4] = flagB;

				tmpA = ByteUtils.intToBytesLE(seqA);
				System.arraycopy(tmpA, 0, buf, 8, 4);

				tmpA = ByteUtils.intToBytesLE(seqB);
				System.arraycopy(tmpA, 0, buf, 12, 4);
				return buf;
			}
		}

	public static class IntBytesRow
		{
			int value;
			byte[] data = new byte[4];
		}

	public static class TimestampedBlock
		{
			DateTimePacket time;
			byte[] payload = new byte[48];
			byte[] trailer = new byte[4];

		public static byte[] encodeTimestamped(byte[] payload, int flag) {
			byte[] buf = new byte[60];
			// At most 48 payload bytes are kept, so a 60-byte payload is truncated to 48. A null
			// payload throws NullPointerException.
			int dx = payload.length > 48 ? 48 : payload.length;
			// Only flag 1 writes the current local time at 0..7; any other flag leaves those bytes
			// zero and returns the plain 60-byte array.
			if(flag == 1){
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				byte[] tmp = DateTimePacket.encodeDateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
				System.arraycopy(tmp, 0, buf, 0, 8);
			}
			// The payload lands at 8..55, and 56..59 stay zero as the 4-byte trailer.
			System.arraycopy(payload, 0, buf, 8, dx);
			if(flag == 1){
				// append the zone offset, e.g. "GMT+08:00", followed by a zero byte
				String gmt = getGmtOffsetString();
				if(!TextUtils.isEmpty(gmt)) {
					byte[] gmtByte = gmt.getBytes();
					// The result grows to 60 + zone text length + 1, so "GMT+08:00" gives 60 + 9 +
					// 1 = 70 bytes. The extra final byte is never written and stays zero from
					// allocate.
					ByteBuffer buffer = ByteBuffer.allocate(buf.length + gmtByte.length + 1);
					buffer.put(buf);
					buffer.put(gmtByte);
					return buffer.array();
				}
			}
			return buf;
		}
	}

	public static class ShortQuadPacket
		{
			int first;
			int second;

		/**
		 * Builds 8 bytes: the two shorts at 0..1 and 2..3, then the four bytes at 4..7 in argument
		 * order. The int fields are not used.
		 */
		public static byte[] encodeShortsAndBytes(short first, short second, byte third, byte fourth, byte fifth, byte sixth) {
			byte[] buf = new byte[8];

			byte[] tmpFirst = ByteUtils.shortToBytesLE(first);
			byte[] tmpSecond = ByteUtils.shortToBytesLE(second);

			System.arraycopy(tmpFirst, 0, buf, 0, 2);
			System.arraycopy(tmpSecond, 0, buf, 2, 2);

			buf[4] = third;
			buf[5] = fourth;
			buf[6] = fifth;
			buf[7] = sixth;

			return buf;
		}
		}

	public static class IntPairZeroPacket
		{
			int first;
			int second;

		/**
		 * Builds 8 bytes: first at 0..3 and an explicit int 0 at 4..7. The output is the same as
		 * the single-int encoders that leave the second slot zero.
		 */
		public static byte[] encodeIntWithZero(int first) {
			byte[] buf = new byte[8];
			byte[] tmp1 = ByteUtils.intToBytesLE(first);
			byte[] tmp2 = ByteUtils.intToBytesLE(0);
			System.arraycopy(tmp1, 0, buf, 0, 4);
			System.arraycopy(tmp2, 0, buf, 4, 4);
			return buf;
		}
	}
}
