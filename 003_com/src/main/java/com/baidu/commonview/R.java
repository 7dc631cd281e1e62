package com.baidu.commonview;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131427373;
    }

    public static final class dimen {
        public static final int x0_0 = 2131034236;

        public static final int x0_5 = 2131034237;

        public static final int x100_0 = 2131034240;

        public static final int x1023_0 = 2131034241;

        public static final int x103_0 = 2131034242;

        public static final int x106_0 = 2131034243;

        public static final int x1080_0 = 2131034244;

        public static final int x10_0 = 2131034239;

        public static final int x110_0 = 2131034245;

        public static final int x1110_0 = 2131034246;

        public static final int x112_0 = 2131034247;

        public static final int x116_0 = 2131034248;

        public static final int x118_0 = 2131034249;

        public static final int x1200_0 = 2131034252;

        public static final int x120_0 = 2131034251;

        public static final int x1210_0 = 2131034254;

        public static final int x121_0 = 2131034253;

        public static final int x122_0 = 2131034255;

        public static final int x124_0 = 2131034256;

        public static final int x125_0 = 2131034257;

        public static final int x126_0 = 2131034258;

        public static final int x1287_0 = 2131034260;

        public static final int x128_0 = 2131034259;

        public static final int x129_0 = 2131034261;

        public static final int x12_0 = 2131034250;

        public static final int x130_0 = 2131034262;

        public static final int x132_0 = 2131034263;

        public static final int x134_0 = 2131034264;

        public static final int x138_0 = 2131034265;

        public static final int x140_0 = 2131034267;

        public static final int x142_0 = 2131034268;

        public static final int x144_0 = 2131034269;

        public static final int x146_0 = 2131034270;

        public static final int x147_0 = 2131034271;

        public static final int x148_0 = 2131034272;

        public static final int x14_0 = 2131034266;

        public static final int x150_0 = 2131034273;

        public static final int x153_0 = 2131034274;

        public static final int x1540_0 = 2131034276;

        public static final int x154_0 = 2131034275;

        public static final int x156_0 = 2131034277;

        public static final int x158_0 = 2131034278;

        public static final int x160_0 = 2131034280;

        public static final int x161_5 = 2131034281;

        public static final int x164_0 = 2131034282;

        public static final int x1654_0 = 2131034283;

        public static final int x168_0 = 2131034284;

        public static final int x16_0 = 2131034279;

        public static final int x170_0 = 2131034285;

        public static final int x172_0 = 2131034286;

        public static final int x176_0 = 2131034287;

        public static final int x180_0 = 2131034289;

        public static final int x18_0 = 2131034288;

        public static final int x190_0 = 2131034290;

        public static final int x1920_0 = 2131034292;

        public static final int x192_0 = 2131034291;

        public static final int x1_0 = 2131034238;

        public static final int x200_0 = 2131034295;

        public static final int x202_0 = 2131034296;

        public static final int x204_0 = 2131034297;

        public static final int x205_0 = 2131034298;

        public static final int x206_0 = 2131034299;

        public static final int x20_0 = 2131034294;

        public static final int x210_0 = 2131034301;

        public static final int x218_0 = 2131034302;

        public static final int x21_0 = 2131034300;

        public static final int x220_0 = 2131034304;

        public static final int x224_0 = 2131034305;

        public static final int x225_0 = 2131034306;

        public static final int x22_0 = 2131034303;

        public static final int x230_0 = 2131034307;

        public static final int x246_0 = 2131034309;

        public static final int x24_0 = 2131034308;

        public static final int x250_0 = 2131034310;

        public static final int x252_0 = 2131034311;

        public static final int x253_0 = 2131034312;

        public static final int x257_0 = 2131034313;

        public static final int x260_0 = 2131034315;

        public static final int x265_0 = 2131034316;

        public static final int x266_0 = 2131034317;

        public static final int x26_0 = 2131034314;

        public static final int x270_0 = 2131034319;

        public static final int x272_0 = 2131034320;

        public static final int x275_0 = 2131034321;

        public static final int x277_0 = 2131034322;

        public static final int x27_0 = 2131034318;

        public static final int x280_0 = 2131034324;

        public static final int x282_2 = 2131034325;

        public static final int x282_24 = 2131034326;

        public static final int x28_0 = 2131034323;

        public static final int x295_0 = 2131034327;

        public static final int x2_0 = 2131034293;

        public static final int x300_0 = 2131034329;

        public static final int x30_0 = 2131034328;

        public static final int x312_0 = 2131034331;

        public static final int x317_0 = 2131034332;

        public static final int x31_0 = 2131034330;

        public static final int x320_0 = 2131034334;

        public static final int x322_0 = 2131034335;

        public static final int x32_0 = 2131034333;

        public static final int x330_0 = 2131034337;

        public static final int x332_0 = 2131034338;

        public static final int x335 = 2131034339;

        public static final int x337_0 = 2131034340;

        public static final int x33_0 = 2131034336;

        public static final int x340_0 = 2131034342;

        public static final int x345_0 = 2131034343;

        public static final int x34_0 = 2131034341;

        public static final int x352_0 = 2131034344;

        public static final int x36_0 = 2131034345;

        public static final int x377_0 = 2131034346;

        public static final int x380_0 = 2131034348;

        public static final int x384_0 = 2131034349;

        public static final int x387_0 = 2131034350;

        public static final int x38_0 = 2131034347;

        public static final int x395_0 = 2131034351;

        public static final int x400_0 = 2131034354;

        public static final int x40_0 = 2131034353;

        public static final int x410_0 = 2131034355;

        public static final int x416_0 = 2131034356;

        public static final int x417_0 = 2131034357;

        public static final int x418_0 = 2131034358;

        public static final int x426_0 = 2131034360;

        public static final int x42_0 = 2131034359;

        public static final int x430_0 = 2131034362;

        public static final int x43_0 = 2131034361;

        public static final int x440_0 = 2131034364;

        public static final int x441_0 = 2131034365;

        public static final int x44_0 = 2131034363;

        public static final int x450_0 = 2131034366;

        public static final int x460_0 = 2131034367;

        public static final int x477_0 = 2131034369;

        public static final int x47_0 = 2131034368;

        public static final int x482_0 = 2131034371;

        public static final int x488_0 = 2131034372;

        public static final int x48_0 = 2131034370;

        public static final int x490_0 = 2131034373;

        public static final int x4_0 = 2131034352;

        public static final int x500_0 = 2131034376;

        public static final int x503_0 = 2131034377;

        public static final int x50_0 = 2131034375;

        public static final int x513_0 = 2131034378;

        public static final int x514_0 = 2131034379;

        public static final int x520_0 = 2131034381;

        public static final int x522_0 = 2131034382;

        public static final int x52_0 = 2131034380;

        public static final int x534_0 = 2131034383;

        public static final int x536_0 = 2131034384;

        public static final int x538_0 = 2131034385;

        public static final int x540_0 = 2131034387;

        public static final int x542_0 = 2131034388;

        public static final int x548_0 = 2131034389;

        public static final int x549_0 = 2131034390;

        public static final int x54_0 = 2131034386;

        public static final int x550_0 = 2131034391;

        public static final int x562_0 = 2131034393;

        public static final int x56_0 = 2131034392;

        public static final int x570_0 = 2131034394;

        public static final int x574_0 = 2131034395;

        public static final int x580_0 = 2131034397;

        public static final int x58_0 = 2131034396;

        public static final int x593_0 = 2131034399;

        public static final int x596_0 = 2131034400;

        public static final int x59_0 = 2131034398;

        public static final int x5_0 = 2131034374;

        public static final int x600_0 = 2131034403;

        public static final int x60_0 = 2131034402;

        public static final int x618_0 = 2131034404;

        public static final int x620_0 = 2131034405;

        public static final int x624_0 = 2131034406;

        public static final int x630_0 = 2131034407;

        public static final int x632_0 = 2131034408;

        public static final int x640_0 = 2131034410;

        public static final int x649_0 = 2131034411;

        public static final int x64_0 = 2131034409;

        public static final int x654_0 = 2131034412;

        public static final int x658_0 = 2131034413;

        public static final int x660_0 = 2131034415;

        public static final int x66_0 = 2131034414;

        public static final int x680_0 = 2131034417;

        public static final int x68_0 = 2131034416;

        public static final int x695_0 = 2131034419;

        public static final int x696_0 = 2131034420;

        public static final int x698_0 = 2131034421;

        public static final int x69_0 = 2131034418;

        public static final int x6_0 = 2131034401;

        public static final int x700_0 = 2131034424;

        public static final int x708_0 = 2131034425;

        public static final int x70_0 = 2131034423;

        public static final int x716_0 = 2131034426;

        public static final int x720_0 = 2131034428;

        public static final int x72_0 = 2131034427;

        public static final int x749_0 = 2131034430;

        public static final int x74_0 = 2131034429;

        public static final int x750_0 = 2131034432;

        public static final int x755_0 = 2131034433;

        public static final int x756_0 = 2131034434;

        public static final int x759_0 = 2131034435;

        public static final int x75_0 = 2131034431;

        public static final int x760_0 = 2131034436;

        public static final int x770_0 = 2131034438;

        public static final int x772_0 = 2131034439;

        public static final int x77_0 = 2131034437;

        public static final int x789_0 = 2131034440;

        public static final int x792_0 = 2131034441;

        public static final int x7_0 = 2131034422;

        public static final int x800_0 = 2131034444;

        public static final int x80_0 = 2131034443;

        public static final int x830_0 = 2131034446;

        public static final int x83_0 = 2131034445;

        public static final int x84_0 = 2131034447;

        public static final int x860_0 = 2131034448;

        public static final int x872_0 = 2131034449;

        public static final int x88_0 = 2131034450;

        public static final int x8_0 = 2131034442;

        public static final int x900_0 = 2131034454;

        public static final int x90_0 = 2131034452;

        public static final int x90_5 = 2131034453;

        public static final int x91_5 = 2131034455;

        public static final int x920_0 = 2131034457;

        public static final int x92_0 = 2131034456;

        public static final int x93_5 = 2131034458;

        public static final int x94_0 = 2131034459;

        public static final int x94_5 = 2131034460;

        public static final int x95_5 = 2131034461;

        public static final int x96_0 = 2131034462;

        public static final int x97_0 = 2131034463;

        public static final int x98_0 = 2131034464;

        public static final int x99_0 = 2131034465;

        public static final int x9_0 = 2131034451;

        public static final int x_100_0 = 2131034467;

        public static final int x_100_5 = 2131034468;

        public static final int x_10_0 = 2131034466;

        public static final int x_112_0 = 2131034469;

        public static final int x_114_0 = 2131034470;

        public static final int x_116_0 = 2131034471;

        public static final int x_141_5 = 2131034472;

        public static final int x_15_0 = 2131034473;

        public static final int x_16_0 = 2131034474;

        public static final int x_184_0 = 2131034475;

        public static final int x_200_0 = 2131034477;

        public static final int x_20_0 = 2131034476;

        public static final int x_29_0 = 2131034478;

        public static final int x_30_0 = 2131034479;

        public static final int x_33_0 = 2131034480;

        public static final int x_35_0 = 2131034481;

        public static final int x_36_0 = 2131034482;

        public static final int x_40_0 = 2131034484;

        public static final int x_42_0 = 2131034485;

        public static final int x_44_0 = 2131034486;

        public static final int x_45_0 = 2131034487;

        public static final int x_47_0 = 2131034488;

        public static final int x_4_0 = 2131034483;

        public static final int x_50_0 = 2131034489;

        public static final int x_56_0 = 2131034490;

        public static final int x_62_0 = 2131034492;

        public static final int x_63_0 = 2131034493;

        public static final int x_64_0 = 2131034494;

        public static final int x_6_0 = 2131034491;

        public static final int x_70_0 = 2131034495;

        public static final int x_80_0 = 2131034497;

        public static final int x_82_0 = 2131034498;

        public static final int x_85_0 = 2131034499;

        public static final int x_8_0 = 2131034496;

        public static final int x_90_0 = 2131034500;

        public static final int x_98_0 = 2131034501;

        public static final int y0_0 = 2131034502;

        public static final int y0_5 = 2131034503;

        public static final int y100_0 = 2131034506;

        public static final int y1023_0 = 2131034507;

        public static final int y103_0 = 2131034508;

        public static final int y106_0 = 2131034509;

        public static final int y1080_0 = 2131034510;

        public static final int y10_0 = 2131034505;

        public static final int y110_0 = 2131034511;

        public static final int y1110_0 = 2131034512;

        public static final int y112_0 = 2131034513;

        public static final int y116_0 = 2131034514;

        public static final int y118_0 = 2131034515;

        public static final int y1200_0 = 2131034518;

        public static final int y120_0 = 2131034517;

        public static final int y1210_0 = 2131034520;

        public static final int y121_0 = 2131034519;

        public static final int y122_0 = 2131034521;

        public static final int y124_0 = 2131034522;

        public static final int y125_0 = 2131034523;

        public static final int y126_0 = 2131034524;

        public static final int y1287_0 = 2131034526;

        public static final int y128_0 = 2131034525;

        public static final int y129_0 = 2131034527;

        public static final int y12_0 = 2131034516;

        public static final int y130_0 = 2131034528;

        public static final int y132_0 = 2131034529;

        public static final int y134_0 = 2131034530;

        public static final int y138_0 = 2131034531;

        public static final int y140_0 = 2131034533;

        public static final int y142_0 = 2131034534;

        public static final int y144_0 = 2131034535;

        public static final int y146_0 = 2131034536;

        public static final int y147_0 = 2131034537;

        public static final int y148_0 = 2131034538;

        public static final int y14_0 = 2131034532;

        public static final int y150_0 = 2131034539;

        public static final int y153_0 = 2131034540;

        public static final int y1540_0 = 2131034542;

        public static final int y154_0 = 2131034541;

        public static final int y156_0 = 2131034543;

        public static final int y158_0 = 2131034544;

        public static final int y160_0 = 2131034546;

        public static final int y161_5 = 2131034547;

        public static final int y164_0 = 2131034548;

        public static final int y1654_0 = 2131034549;

        public static final int y168_0 = 2131034550;

        public static final int y16_0 = 2131034545;

        public static final int y170_0 = 2131034551;

        public static final int y172_0 = 2131034552;

        public static final int y176_0 = 2131034553;

        public static final int y180_0 = 2131034555;

        public static final int y18_0 = 2131034554;

        public static final int y190_0 = 2131034556;

        public static final int y1920_0 = 2131034558;

        public static final int y192_0 = 2131034557;

        public static final int y1_0 = 2131034504;

        public static final int y200_0 = 2131034561;

        public static final int y202_0 = 2131034562;

        public static final int y204_0 = 2131034563;

        public static final int y205_0 = 2131034564;

        public static final int y206_0 = 2131034565;

        public static final int y20_0 = 2131034560;

        public static final int y210_0 = 2131034567;

        public static final int y218_0 = 2131034568;

        public static final int y21_0 = 2131034566;

        public static final int y220_0 = 2131034570;

        public static final int y224_0 = 2131034571;

        public static final int y225_0 = 2131034572;

        public static final int y22_0 = 2131034569;

        public static final int y230_0 = 2131034573;

        public static final int y246_0 = 2131034575;

        public static final int y24_0 = 2131034574;

        public static final int y250_0 = 2131034576;

        public static final int y252_0 = 2131034577;

        public static final int y253_0 = 2131034578;

        public static final int y257_0 = 2131034579;

        public static final int y260_0 = 2131034581;

        public static final int y265_0 = 2131034582;

        public static final int y266_0 = 2131034583;

        public static final int y26_0 = 2131034580;

        public static final int y270_0 = 2131034585;

        public static final int y272_0 = 2131034586;

        public static final int y275_0 = 2131034587;

        public static final int y277_0 = 2131034588;

        public static final int y27_0 = 2131034584;

        public static final int y280_0 = 2131034590;

        public static final int y282_2 = 2131034591;

        public static final int y282_24 = 2131034592;

        public static final int y28_0 = 2131034589;

        public static final int y295_0 = 2131034593;

        public static final int y2_0 = 2131034559;

        public static final int y300_0 = 2131034595;

        public static final int y30_0 = 2131034594;

        public static final int y312_0 = 2131034597;

        public static final int y317_0 = 2131034598;

        public static final int y31_0 = 2131034596;

        public static final int y320_0 = 2131034600;

        public static final int y322_0 = 2131034601;

        public static final int y32_0 = 2131034599;

        public static final int y330_0 = 2131034603;

        public static final int y332_0 = 2131034604;

        public static final int y335 = 2131034605;

        public static final int y337_0 = 2131034606;

        public static final int y33_0 = 2131034602;

        public static final int y340_0 = 2131034608;

        public static final int y345_0 = 2131034609;

        public static final int y34_0 = 2131034607;

        public static final int y352_0 = 2131034610;

        public static final int y36_0 = 2131034611;

        public static final int y377_0 = 2131034612;

        public static final int y380_0 = 2131034614;

        public static final int y384_0 = 2131034615;

        public static final int y387_0 = 2131034616;

        public static final int y38_0 = 2131034613;

        public static final int y395_0 = 2131034617;

        public static final int y400_0 = 2131034620;

        public static final int y40_0 = 2131034619;

        public static final int y410_0 = 2131034621;

        public static final int y416_0 = 2131034622;

        public static final int y417_0 = 2131034623;

        public static final int y418_0 = 2131034624;

        public static final int y426_0 = 2131034626;

        public static final int y42_0 = 2131034625;

        public static final int y430_0 = 2131034628;

        public static final int y43_0 = 2131034627;

        public static final int y440_0 = 2131034630;

        public static final int y441_0 = 2131034631;

        public static final int y44_0 = 2131034629;

        public static final int y450_0 = 2131034632;

        public static final int y460_0 = 2131034633;

        public static final int y477_0 = 2131034635;

        public static final int y47_0 = 2131034634;

        public static final int y482_0 = 2131034637;

        public static final int y488_0 = 2131034638;

        public static final int y48_0 = 2131034636;

        public static final int y490_0 = 2131034639;

        public static final int y4_0 = 2131034618;

        public static final int y500_0 = 2131034642;

        public static final int y503_0 = 2131034643;

        public static final int y50_0 = 2131034641;

        public static final int y513_0 = 2131034644;

        public static final int y514_0 = 2131034645;

        public static final int y520_0 = 2131034647;

        public static final int y522_0 = 2131034648;

        public static final int y52_0 = 2131034646;

        public static final int y534_0 = 2131034649;

        public static final int y536_0 = 2131034650;

        public static final int y538_0 = 2131034651;

        public static final int y540_0 = 2131034653;

        public static final int y542_0 = 2131034654;

        public static final int y548_0 = 2131034655;

        public static final int y549_0 = 2131034656;

        public static final int y54_0 = 2131034652;

        public static final int y550_0 = 2131034657;

        public static final int y562_0 = 2131034659;

        public static final int y56_0 = 2131034658;

        public static final int y570_0 = 2131034660;

        public static final int y574_0 = 2131034661;

        public static final int y580_0 = 2131034663;

        public static final int y58_0 = 2131034662;

        public static final int y593_0 = 2131034665;

        public static final int y596_0 = 2131034666;

        public static final int y59_0 = 2131034664;

        public static final int y5_0 = 2131034640;

        public static final int y600_0 = 2131034669;

        public static final int y60_0 = 2131034668;

        public static final int y618_0 = 2131034670;

        public static final int y620_0 = 2131034671;

        public static final int y624_0 = 2131034672;

        public static final int y630_0 = 2131034673;

        public static final int y632_0 = 2131034674;

        public static final int y640_0 = 2131034676;

        public static final int y649_0 = 2131034677;

        public static final int y64_0 = 2131034675;

        public static final int y654_0 = 2131034678;

        public static final int y658_0 = 2131034679;

        public static final int y660_0 = 2131034681;

        public static final int y66_0 = 2131034680;

        public static final int y680_0 = 2131034683;

        public static final int y68_0 = 2131034682;

        public static final int y695_0 = 2131034685;

        public static final int y696_0 = 2131034686;

        public static final int y698_0 = 2131034687;

        public static final int y69_0 = 2131034684;

        public static final int y6_0 = 2131034667;

        public static final int y700_0 = 2131034690;

        public static final int y708_0 = 2131034691;

        public static final int y70_0 = 2131034689;

        public static final int y716_0 = 2131034692;

        public static final int y720_0 = 2131034694;

        public static final int y72_0 = 2131034693;

        public static final int y749_0 = 2131034696;

        public static final int y74_0 = 2131034695;

        public static final int y750_0 = 2131034698;

        public static final int y755_0 = 2131034699;

        public static final int y756_0 = 2131034700;

        public static final int y759_0 = 2131034701;

        public static final int y75_0 = 2131034697;

        public static final int y760_0 = 2131034702;

        public static final int y770_0 = 2131034704;

        public static final int y772_0 = 2131034705;

        public static final int y77_0 = 2131034703;

        public static final int y789_0 = 2131034706;

        public static final int y792_0 = 2131034707;

        public static final int y7_0 = 2131034688;

        public static final int y800_0 = 2131034710;

        public static final int y80_0 = 2131034709;

        public static final int y830_0 = 2131034712;

        public static final int y83_0 = 2131034711;

        public static final int y84_0 = 2131034713;

        public static final int y860_0 = 2131034714;

        public static final int y872_0 = 2131034715;

        public static final int y88_0 = 2131034716;

        public static final int y8_0 = 2131034708;

        public static final int y900_0 = 2131034720;

        public static final int y90_0 = 2131034718;

        public static final int y90_5 = 2131034719;

        public static final int y91_5 = 2131034721;

        public static final int y920_0 = 2131034723;

        public static final int y92_0 = 2131034722;

        public static final int y93_5 = 2131034724;

        public static final int y94_0 = 2131034725;

        public static final int y94_5 = 2131034726;

        public static final int y95_5 = 2131034727;

        public static final int y96_0 = 2131034728;

        public static final int y97_0 = 2131034729;

        public static final int y98_0 = 2131034730;

        public static final int y99_0 = 2131034731;

        public static final int y9_0 = 2131034717;

        public static final int y_100_0 = 2131034733;

        public static final int y_100_5 = 2131034734;

        public static final int y_10_0 = 2131034732;

        public static final int y_112_0 = 2131034735;

        public static final int y_114_0 = 2131034736;

        public static final int y_116_0 = 2131034737;

        public static final int y_141_5 = 2131034738;

        public static final int y_15_0 = 2131034739;

        public static final int y_16_0 = 2131034740;

        public static final int y_184_0 = 2131034741;

        public static final int y_200_0 = 2131034743;

        public static final int y_20_0 = 2131034742;

        public static final int y_29_0 = 2131034744;

        public static final int y_30_0 = 2131034745;

        public static final int y_33_0 = 2131034746;

        public static final int y_35_0 = 2131034747;

        public static final int y_36_0 = 2131034748;

        public static final int y_40_0 = 2131034750;

        public static final int y_42_0 = 2131034751;

        public static final int y_44_0 = 2131034752;

        public static final int y_45_0 = 2131034753;

        public static final int y_47_0 = 2131034754;

        public static final int y_4_0 = 2131034749;

        public static final int y_50_0 = 2131034755;

        public static final int y_56_0 = 2131034756;

        public static final int y_62_0 = 2131034758;

        public static final int y_63_0 = 2131034759;

        public static final int y_64_0 = 2131034760;

        public static final int y_6_0 = 2131034757;

        public static final int y_70_0 = 2131034761;

        public static final int y_80_0 = 2131034763;

        public static final int y_82_0 = 2131034764;

        public static final int y_85_0 = 2131034765;

        public static final int y_8_0 = 2131034762;

        public static final int y_90_0 = 2131034766;

        public static final int y_98_0 = 2131034767;

        private dimen() {
        }
    }

    public static final class color {
        private color() {
        }

        public static final int bgColor = 2130968606;

        public static final int colorToastBackground = 2130968620;

        public static final int colorWhite87 = 2130968621;

        public static final int white = 2130968675;
    }
}
