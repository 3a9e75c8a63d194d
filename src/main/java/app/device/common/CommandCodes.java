/*
 * Holds numeric command and parameter codes as named constants, with no logic of its own. For most
 * hex entries the number in the name is the decimal value of the literal: 0x0340 is 3 × 256 + 64 =
 * 832, hence COMMAND_832. Entries with an extra suffix, such as COMMAND_1_1 or COMMAND_136_2,
 * repeat a value that another constant already holds. Every field is a compile-time constant, so
 * its value is copied into each class that uses it, and those classes must be recompiled after a
 * change.
 */
package app.device.common;

public class CommandCodes {

    /**
     * Typed short, unlike the int entries that follow; 0x000A is 10. A short passed where an int
     * is expected widens without loss, but putting an int constant into a short needs a cast.
     */
    public static final short COMMAND_10 = 0x000A;
    /**
     * COMMAND_0 to COMMAND_8 hold 0 through 8. COMMAND_0 is written in decimal and the rest in
     * four-digit hex, which gives the same values.
     */
    public static final int COMMAND_0 = 0;
    public static final int COMMAND_1 = 0x0001;
    public static final int COMMAND_2 = 0x0002;
    public static final int COMMAND_3 = 0x0003;
    public static final int COMMAND_4 = 0x0004;
    public static final int COMMAND_5 = 0x0005;
    public static final int COMMAND_6 = 0x0006;
    public static final int COMMAND_7 = 0x0007;
    public static final int COMMAND_8 = 0x0008;
    /**
     * COMMAND_1_1 through COMMAND_6_1 repeat the values 1 to 6 of COMMAND_1 to COMMAND_6. Java
     * rejects two constants with equal values as case labels in one switch, reporting a duplicate
     * label.
     */
    public static final int COMMAND_1_1 = 0x0001;
    public static final int COMMAND_2_1 = 0x0002;
    public static final int COMMAND_3_1 = 0x0003;
    public static final int COMMAND_4_1 = 0x0004;
    public static final int COMMAND_5_1 = 0x0005;
    public static final int COMMAND_6_1 = 0x0006;
    /**
     * A short block from 0x004C (76) to 0x0050 (80). All these short values lie well inside the
     * short range of -32768 to 32767.
     */
    public static final short COMMAND_76 = 0x004C;
    public static final short COMMAND_77 = 0x004D;
    public static final short COMMAND_78 = 0x004E;
    public static final short COMMAND_79 = 0x004F;
    public static final short COMMAND_80 = 0x0050;
    public static final short COMMAND_134 = 0x0086;
    public static final short COMMAND_135 = 0x0087;
    public static final short COMMAND_136 = 0x0088;
    /**
     * Same value as COMMAND_136: 0x0088 = 8 × 16 + 8 = 136.
     */
    public static final short COMMAND_136_2 = 0x0088;
    public static final short COMMAND_137 = 0x0089;
    public static final short COMMAND_138 = 0x008A;
    public static final short COMMAND_139 = 0x008B;
    public static final short COMMAND_140 = 0x008C;
    public static final short COMMAND_141 = 0x008D;
    public static final short COMMAND_142 = 0x008E;
    public static final short COMMAND_143 = 0x008F;
    /**
     * 0x01FF is 511, one below COMMAND_512 (0x0200), which is declared further down. This list is
     * not kept in numeric order.
     */
    public static final int COMMAND_511 = 0x01FF;
    public static final int COMMAND_513 = 0x0201;
    /**
     * COMMAND_1026 and the four entries after it belong numerically to the 0x04xx block further
     * down but are declared here. Check both places before picking a value as unused.
     */
    public static final int COMMAND_1026 = 0x0402;
    public static final int COMMAND_1045 = 0x0415;
    public static final int COMMAND_1078 = 0x0436;
    public static final int COMMAND_1087 = 0x043F;
    public static final int COMMAND_1094 = 0x0446;
    /**
     * The 0x03xx block starts here, with 0x0340 = 832. Gaps such as 835 (0x0343) and 837 (0x0345)
     * are filled later in the list, not in place.
     */
    public static final int COMMAND_832 = 0x0340;
    public static final int COMMAND_833 = 0x0341;
    public static final int COMMAND_834 = 0x0342;
    public static final int COMMAND_836 = 0x0344;
    public static final int COMMAND_848 = 0x0350;
    public static final int COMMAND_849 = 0x0351;
    public static final int COMMAND_864 = 0x0360;
    public static final int COMMAND_865 = 0x0361;
    public static final int COMMAND_866 = 0x0362;
    public static final int COMMAND_867 = 0x0363;
    public static final int COMMAND_880 = 0x0370;
    public static final int COMMAND_881 = 0x0371;
    public static final int COMMAND_882 = 0x0372;
    public static final int COMMAND_883 = 0x0373;
    public static final int COMMAND_884 = 0x0374;
    public static final int COMMAND_886 = 0x0376;
    public static final int COMMAND_887 = 0x0377;
    public static final int COMMAND_897 = 0x0381;
    /**
     * 0x0210 to 0x0214 give 528 to 532, followed by their base, 0x0200 = 512.
     */
    public static final int COMMAND_528 = 0x0210;
    public static final int COMMAND_529 = 0x0211;
    public static final int COMMAND_530 = 0x0212;
    public static final int COMMAND_531 = 0x0213;
    public static final int COMMAND_532 = 0x0214;
    public static final int COMMAND_512 = 0x0200;
    public static final int COMMAND_768 = 0x0300;
    public static final int COMMAND_769 = 0x0301;
    /**
     * 0x02FF is 767, just below COMMAND_768 (0x0300).
     */
    public static final int COMMAND_767 = 0x02FF;
    /**
     * 0x0310 to 0x031B map to 784 to 795. The last two use hex digits A and B, so 0x031A = 784 +
     * 10 = 794.
     */
    public static final int COMMAND_784 = 0x0310;
    public static final int COMMAND_785 = 0x0311;
    public static final int COMMAND_786 = 0x0312;
    public static final int COMMAND_787 = 0x0313;
    public static final int COMMAND_788 = 0x0314;
    public static final int COMMAND_789 = 0x0315;
    public static final int COMMAND_790 = 0x0316;
    public static final int COMMAND_791 = 0x0317;
    public static final int COMMAND_792 = 0x0318;
    public static final int COMMAND_793 = 0x0319;
    public static final int COMMAND_794 = 0x031A;
    public static final int COMMAND_795 = 0x031B;
    /**
     * From 0x0320 = 800 upward: 0x032A = 800 + 10 = 810 and 0x032E = 814. No constant holds 0x032D
     * (813).
     */
    public static final int COMMAND_800 = 0x0320;
    public static final int COMMAND_801 = 0x0321;
    public static final int COMMAND_802 = 0x0322;
    public static final int COMMAND_803 = 0x0323;
    public static final int COMMAND_804 = 0x0324;
    public static final int COMMAND_805 = 0x0325;
    public static final int COMMAND_806 = 0x0326;
    public static final int COMMAND_807 = 0x0327;
    public static final int COMMAND_808 = 0x0328;
    public static final int COMMAND_809 = 0x0329;
    public static final int COMMAND_810 = 0x032A;
    public static final int COMMAND_811 = 0x032B;
    public static final int COMMAND_812 = 0x032C;
    public static final int COMMAND_814 = 0x032E;
    public static final int COMMAND_815 = 0x032F;
    public static final int COMMAND_816 = 0x0330;
    public static final int COMMAND_817 = 0x0331;
    public static final int COMMAND_818 = 0x0332;
    public static final int COMMAND_819 = 0x0333;
    /**
     * Values skip 820, 821, 823 and 825. Here 0x0336, 0x0338 and 0x033A are 822, 824 and 826.
     */
    public static final int COMMAND_822 = 0x0336;
    public static final int COMMAND_824 = 0x0338;
    public static final int COMMAND_826 = 0x033A;
    public static final int COMMAND_827 = 0x033B;
    public static final int COMMAND_828 = 0x033C;
    public static final int COMMAND_829 = 0x033D;
    public static final int COMMAND_835 = 0x0343;
    public static final int COMMAND_837 = 0x0345;
    public static final int COMMAND_838 = 0x0346;
    public static final int COMMAND_839 = 0x0347;
    public static final int COMMAND_840 = 0x0348;
    public static final int COMMAND_842 = 0x034A;
    public static final int COMMAND_843 = 0x034B;
    /**
     * 0x03B0 = 3 × 256 + 176 = 944.
     */
    public static final int COMMAND_944 = 0x03B0;
    public static final int COMMAND_945 = 0x03B1;
    /**
     * 0x0380 = 896 and 0x0390 = 912. COMMAND_897 (0x0381) is declared earlier, beside the 0x037x
     * block.
     */
    public static final int COMMAND_896 = 0x0380;
    public static final int COMMAND_912 = 0x0390;
    public static final int COMMAND_913 = 0x0391;
    /**
     * The 0x04xx block: 0x0400 = 1024 and 0x040A = 1034. COMMAND_1045, COMMAND_1078, COMMAND_1087
     * and COMMAND_1094 of this range are declared higher up.
     */
    public static final int COMMAND_1024 = 0x0400;
    public static final int COMMAND_1025 = 0x0401;
    public static final int COMMAND_1027 = 0x0403;
    public static final int COMMAND_1032 = 0x0408;
    public static final int COMMAND_1034 = 0x040A;
    public static final int COMMAND_1035 = 0x040B;
    public static final int COMMAND_1040 = 0x0410;
    public static final int COMMAND_1041 = 0x0411;
    public static final int COMMAND_1042 = 0x0412;
    public static final int COMMAND_1043 = 0x0413;
    public static final int COMMAND_1044 = 0x0414;
    public static final int COMMAND_1046 = 0x0416;
    public static final int COMMAND_1047 = 0x0417;
    public static final int COMMAND_1052 = 0x041C;
    public static final int COMMAND_1053 = 0x041D;
    public static final int COMMAND_1054 = 0x041E;
    public static final int COMMAND_1055 = 0x041F;
    public static final int COMMAND_1056 = 0x0420;
    /**
     * Not in numeric order: COMMAND_1062 (0x0426) comes before COMMAND_1060 and COMMAND_1061.
     */
    public static final int COMMAND_1058 = 0x0422;
    public static final int COMMAND_1062 = 0x0426;
    public static final int COMMAND_1060 = 0x0424;
    public static final int COMMAND_1061 = 0x0425;
    public static final int COMMAND_1063 = 0x0427;
    public static final int COMMAND_1064 = 0x0428;
    public static final int COMMAND_1065 = 0x0429;
    public static final int COMMAND_1066 = 0x042A;
    public static final int COMMAND_1067 = 0x042B;
    public static final int COMMAND_1068 = 0x042C;
    public static final int COMMAND_1069 = 0x042D;
    public static final int COMMAND_1079 = 0x0437;
    public static final int COMMAND_1080 = 0x0438;
    public static final int COMMAND_1081 = 0x0439;
    public static final int COMMAND_1086 = 0x043E;
    public static final int COMMAND_1088 = 0x0440;
    public static final int COMMAND_1089 = 0x0441;
    public static final int COMMAND_1090 = 0x0442;
    public static final int COMMAND_1104 = 0x0450;
    public static final int COMMAND_1106 = 0x0452;
    public static final int COMMAND_1107 = 0x0453;
    public static final int COMMAND_1108 = 0x0454;
    public static final int COMMAND_1110 = 0x0456;
    public static final int COMMAND_1112 = 0x0458;
    public static final int COMMAND_1113 = 0x0459;
    public static final int COMMAND_1120 = 0x0460;
    public static final int COMMAND_1122 = 0x0462;
    public static final int COMMAND_1123 = 0x0463;
    public static final int COMMAND_1124 = 0x0464;
    public static final int COMMAND_1126 = 0x0466;
    public static final int COMMAND_1127 = 0x0467;
    public static final int COMMAND_1128 = 0x0468;
    public static final int COMMAND_1130 = 0x046A;
    public static final int COMMAND_1131 = 0x046B;
    /**
     * 0x0500 to 0x0503 map to 1280 to 1283.
     */
    public static final int COMMAND_1280 = 0x0500;
    public static final int COMMAND_1281 = 0x0501;
    public static final int COMMAND_1282 = 0x0502;
    public static final int COMMAND_1283 = 0x0503;
    /**
     * 0x0448 = 1096. COMMAND_1093 and COMMAND_1092 follow in descending order.
     */
    public static final int COMMAND_1096 = 0x0448;
    public static final int COMMAND_1097 = 0x0449;
    public static final int COMMAND_1093 = 0x0445;
    public static final int COMMAND_1092 = 0x0444;
    /**
     * 0x1000 = 4096, and 0x1FFF = 8191 is the top of the 0x1xxx range.
     */
    public static final int COMMAND_4096 = 0x1000;
    public static final int COMMAND_4097 = 0x1001;
    public static final int COMMAND_4098 = 0x1002;
    public static final int COMMAND_8191 = 0x1FFF;
    /**
     * 0x8000 = 32768 is one past the largest short, so this block has to stay int. As a short,
     * 0x8000 would not compile without a cast, and the cast would turn it into -32768.
     */
    public static final int COMMAND_32768 = 0x8000;
    public static final int COMMAND_32769 = 0x8001;
    public static final int COMMAND_32770 = 0x8002;
    public static final int COMMAND_32771 = 0x8003;
    public static final int COMMAND_32774 = 0x8006;
    public static final int COMMAND_32775 = 0x8007;
    /**
     * 0x8010 = 32768 + 16 = 32784. Each hex step of 0x10 adds 16, so 0x8020 = 32800 and 0x8032 =
     * 32818.
     */
    public static final int COMMAND_32784 = 0x8010;
    public static final int COMMAND_32785 = 0x8011;
    public static final int COMMAND_32786 = 0x8012;
    public static final int COMMAND_32787 = 0x8013;
    public static final int COMMAND_32788 = 0x8014;
    public static final int COMMAND_32789 = 0x8015;
    public static final int COMMAND_32790 = 0x8016;
    public static final int COMMAND_32791 = 0x8017;
    public static final int COMMAND_32792 = 0x8018;
    public static final int COMMAND_32793 = 0x8019;
    public static final int COMMAND_32800 = 0x8020;
    public static final int COMMAND_32801 = 0x8021;
    public static final int COMMAND_32802 = 0x8022;
    public static final int COMMAND_32803 = 0x8023;
    public static final int COMMAND_32804 = 0x8024;
    public static final int COMMAND_32805 = 0x8025;
    public static final int COMMAND_32806 = 0x8026;
    public static final int COMMAND_32807 = 0x8027;
    public static final int COMMAND_32808 = 0x8028;
    public static final int COMMAND_32809 = 0x8029;
    public static final int COMMAND_32818 = 0x8032;
    public static final int COMMAND_32819 = 0x8033;
    public static final int COMMAND_32820 = 0x8034;
    public static final int COMMAND_32821 = 0x8035;
    public static final int COMMAND_32822 = 0x8036;
    public static final int COMMAND_32823 = 0x8037;
    public static final int COMMAND_32824 = 0x8038;
    public static final int COMMAND_32825 = 0x8039;
    /**
     * 0xCF00 = 12 × 4096 + 15 × 256 = 52992, also above the short range.
     */
    public static final int COMMAND_52992 = 0xCF00;
    public static final int COMMAND_52993 = 0xCF01;
    /**
     * From here, the first number in each name is the value and the second only tells repeats
     * apart. COMMAND_0_1 through COMMAND_0_8 are all 0, the COMMAND_1_x entries are all 1, and so
     * on up to 3.
     */
    public static final int COMMAND_0_1 = 0;
    public static final int COMMAND_1_2 = 1;
    public static final int COMMAND_0_2 = 0;
    public static final int COMMAND_2_2 = 2;
    public static final int COMMAND_1_3 = 1;
    public static final int COMMAND_2_3 = 2;
    public static final int COMMAND_3_2 = 3;
    public static final int COMMAND_0_3 = 0;
    public static final int COMMAND_1_4 = 1;
    public static final int COMMAND_2_4 = 2;
    public static final int COMMAND_3_3 = 3;
    public static final int COMMAND_0_4 = 0;
    public static final int COMMAND_1_5 = 1;
    public static final int COMMAND_2_5 = 2;
    public static final int COMMAND_3_4 = 3;
    public static final int COMMAND_1_6 = 1;
    public static final int COMMAND_2_6 = 2;
    public static final int COMMAND_3_5 = 3;
    public static final int COMMAND_0_5 = 0;
    public static final int COMMAND_0_6 = 0;
    public static final int COMMAND_1_7 = 1;
    public static final int COMMAND_3_6 = 3;
    public static final int COMMAND_0_7 = 0;
    public static final int COMMAND_1_8 = 1;
    public static final int COMMAND_0_8 = 0;
    public static final int COMMAND_1_9 = 1;
    /**
     * Typed short with value 0, matching the type of COMMAND_10 rather than the int zeros above.
     */
    public static final short COMMAND_0_10b = 0;
    /**
     * Written in decimal: 810 equals COMMAND_810 (0x032A), and 788 equals COMMAND_788 (0x0314).
     * The same holds through COMMAND_811_2, so each pair compares equal.
     */
    public static final int COMMAND_810_3 = 810;
    /**
     * 914, 928 and 929 have no hex-written twin. In hex they are 0x0392, 0x03A0 and 0x03A1, next
     * to COMMAND_912 and COMMAND_913.
     */
    public static final int COMMAND_914 = 914;
    public static final int COMMAND_928 = 928;
    public static final int COMMAND_929 = 929;
    public static final int COMMAND_788_2 = 788;
    public static final int COMMAND_789_2b = 789;
    public static final int COMMAND_790_2 = 790;
    public static final int COMMAND_791_2 = 791;
    public static final int COMMAND_808_2 = 808;
    public static final int COMMAND_809_2 = 809;
    public static final int COMMAND_811_2 = 811;
}
