/*
 * Holds 137 integer constants for drawable resource ids, with values rising by exactly one per
 * line from 2130837504 to 2130837640. Every name but one carries the hexadecimal form of its own
 * value; the exception, icon, fills the slot the pattern would name 0x7F020070. These are static
 * final int fields with constant initializers, so Java copies their values into any class that
 * reads them when that class is compiled. Editing a value here therefore needs those readers
 * recompiled too.
 */
package com.prirevik.pirates;

/**
 * Resource id constants, named by their id
 */
public final class DrawableIds {
/**
 * 0x7F000000 is 2130706432 and 0x20000 is 131072, so 0x7F020000 is 2130837504, the base that every
 * later entry adds its last two hexadecimal digits to.
 */
public static final int DRAWABLE_7F020000=2130837504;
public static final int DRAWABLE_7F020001=2130837505;
public static final int DRAWABLE_7F020002=2130837506;
public static final int DRAWABLE_7F020003=2130837507;
public static final int DRAWABLE_7F020004=2130837508;
public static final int DRAWABLE_7F020005=2130837509;
public static final int DRAWABLE_7F020006=2130837510;
public static final int DRAWABLE_7F020007=2130837511;
public static final int DRAWABLE_7F020008=2130837512;
/**
 * 0x09 is 9, so this entry is the base plus 9, or 2130837513.
 */
public static final int DRAWABLE_7F020009=2130837513;
/**
 * The digits A to F stand for 10 to 15, so 0x0A makes this the base plus 10, or 2130837514.
 */
public static final int DRAWABLE_7F02000A=2130837514;
public static final int DRAWABLE_7F02000B=2130837515;
public static final int DRAWABLE_7F02000C=2130837516;
public static final int DRAWABLE_7F02000D=2130837517;
public static final int DRAWABLE_7F02000E=2130837518;
public static final int DRAWABLE_7F02000F=2130837519;
/**
 * 0x10 is 16, not 10, so this value is the base plus 16, or 2130837520, still one above the line
 * before.
 */
public static final int DRAWABLE_7F020010=2130837520;
public static final int DRAWABLE_7F020011=2130837521;
public static final int DRAWABLE_7F020012=2130837522;
public static final int DRAWABLE_7F020013=2130837523;
public static final int DRAWABLE_7F020014=2130837524;
public static final int DRAWABLE_7F020015=2130837525;
public static final int DRAWABLE_7F020016=2130837526;
public static final int DRAWABLE_7F020017=2130837527;
public static final int DRAWABLE_7F020018=2130837528;
public static final int DRAWABLE_7F020019=2130837529;
public static final int DRAWABLE_7F02001A=2130837530;
public static final int DRAWABLE_7F02001B=2130837531;
public static final int DRAWABLE_7F02001C=2130837532;
public static final int DRAWABLE_7F02001D=2130837533;
public static final int DRAWABLE_7F02001E=2130837534;
public static final int DRAWABLE_7F02001F=2130837535;
/**
 * 0x20 is 32, so this value is the base plus 32, or 2130837536.
 */
public static final int DRAWABLE_7F020020=2130837536;
public static final int DRAWABLE_7F020021=2130837537;
public static final int DRAWABLE_7F020022=2130837538;
public static final int DRAWABLE_7F020023=2130837539;
public static final int DRAWABLE_7F020024=2130837540;
public static final int DRAWABLE_7F020025=2130837541;
public static final int DRAWABLE_7F020026=2130837542;
public static final int DRAWABLE_7F020027=2130837543;
public static final int DRAWABLE_7F020028=2130837544;
public static final int DRAWABLE_7F020029=2130837545;
public static final int DRAWABLE_7F02002A=2130837546;
public static final int DRAWABLE_7F02002B=2130837547;
public static final int DRAWABLE_7F02002C=2130837548;
public static final int DRAWABLE_7F02002D=2130837549;
public static final int DRAWABLE_7F02002E=2130837550;
public static final int DRAWABLE_7F02002F=2130837551;
/**
 * 0x30 is 48, so this value is the base plus 48, or 2130837552.
 */
public static final int DRAWABLE_7F020030=2130837552;
public static final int DRAWABLE_7F020031=2130837553;
public static final int DRAWABLE_7F020032=2130837554;
public static final int DRAWABLE_7F020033=2130837555;
public static final int DRAWABLE_7F020034=2130837556;
public static final int DRAWABLE_7F020035=2130837557;
public static final int DRAWABLE_7F020036=2130837558;
public static final int DRAWABLE_7F020037=2130837559;
public static final int DRAWABLE_7F020038=2130837560;
public static final int DRAWABLE_7F020039=2130837561;
public static final int DRAWABLE_7F02003A=2130837562;
public static final int DRAWABLE_7F02003B=2130837563;
public static final int DRAWABLE_7F02003C=2130837564;
public static final int DRAWABLE_7F02003D=2130837565;
public static final int DRAWABLE_7F02003E=2130837566;
public static final int DRAWABLE_7F02003F=2130837567;
/**
 * 0x40 is 64, so this value is the base plus 64, or 2130837568.
 */
public static final int DRAWABLE_7F020040=2130837568;
public static final int DRAWABLE_7F020041=2130837569;
public static final int DRAWABLE_7F020042=2130837570;
public static final int DRAWABLE_7F020043=2130837571;
public static final int DRAWABLE_7F020044=2130837572;
public static final int DRAWABLE_7F020045=2130837573;
public static final int DRAWABLE_7F020046=2130837574;
public static final int DRAWABLE_7F020047=2130837575;
public static final int DRAWABLE_7F020048=2130837576;
public static final int DRAWABLE_7F020049=2130837577;
public static final int DRAWABLE_7F02004A=2130837578;
public static final int DRAWABLE_7F02004B=2130837579;
public static final int DRAWABLE_7F02004C=2130837580;
public static final int DRAWABLE_7F02004D=2130837581;
public static final int DRAWABLE_7F02004E=2130837582;
public static final int DRAWABLE_7F02004F=2130837583;
/**
 * 0x50 is 80, so this value is the base plus 80, or 2130837584.
 */
public static final int DRAWABLE_7F020050=2130837584;
public static final int DRAWABLE_7F020051=2130837585;
public static final int DRAWABLE_7F020052=2130837586;
public static final int DRAWABLE_7F020053=2130837587;
public static final int DRAWABLE_7F020054=2130837588;
public static final int DRAWABLE_7F020055=2130837589;
public static final int DRAWABLE_7F020056=2130837590;
public static final int DRAWABLE_7F020057=2130837591;
public static final int DRAWABLE_7F020058=2130837592;
public static final int DRAWABLE_7F020059=2130837593;
public static final int DRAWABLE_7F02005A=2130837594;
public static final int DRAWABLE_7F02005B=2130837595;
public static final int DRAWABLE_7F02005C=2130837596;
public static final int DRAWABLE_7F02005D=2130837597;
public static final int DRAWABLE_7F02005E=2130837598;
public static final int DRAWABLE_7F02005F=2130837599;
/**
 * 0x60 is 96, so this value is the base plus 96, or 2130837600.
 */
public static final int DRAWABLE_7F020060=2130837600;
public static final int DRAWABLE_7F020061=2130837601;
public static final int DRAWABLE_7F020062=2130837602;
public static final int DRAWABLE_7F020063=2130837603;
public static final int DRAWABLE_7F020064=2130837604;
public static final int DRAWABLE_7F020065=2130837605;
public static final int DRAWABLE_7F020066=2130837606;
public static final int DRAWABLE_7F020067=2130837607;
public static final int DRAWABLE_7F020068=2130837608;
public static final int DRAWABLE_7F020069=2130837609;
public static final int DRAWABLE_7F02006A=2130837610;
public static final int DRAWABLE_7F02006B=2130837611;
public static final int DRAWABLE_7F02006C=2130837612;
public static final int DRAWABLE_7F02006D=2130837613;
public static final int DRAWABLE_7F02006E=2130837614;
/**
 * 0x6F is 111, giving 2130837615, the last value before the one named icon.
 */
public static final int DRAWABLE_7F02006F=2130837615;
/**
 * icon holds 2130837616, the base plus 112, which is 0x7F020070, so the run stays unbroken even
 * though no field here is named DRAWABLE_7F020070; code that wants this value must use icon.
 */
public static final int icon=2130837616;
/**
 * Hexadecimal naming resumes at 0x71, which is 113, giving 2130837617.
 */
public static final int DRAWABLE_7F020071=2130837617;
public static final int DRAWABLE_7F020072=2130837618;
public static final int DRAWABLE_7F020073=2130837619;
public static final int DRAWABLE_7F020074=2130837620;
public static final int DRAWABLE_7F020075=2130837621;
public static final int DRAWABLE_7F020076=2130837622;
public static final int DRAWABLE_7F020077=2130837623;
public static final int DRAWABLE_7F020078=2130837624;
public static final int DRAWABLE_7F020079=2130837625;
public static final int DRAWABLE_7F02007A=2130837626;
public static final int DRAWABLE_7F02007B=2130837627;
public static final int DRAWABLE_7F02007C=2130837628;
public static final int DRAWABLE_7F02007D=2130837629;
public static final int DRAWABLE_7F02007E=2130837630;
public static final int DRAWABLE_7F02007F=2130837631;
/**
 * 0x80 is 128, giving 2130837632; every value in this class stays below 2147483648, so each fits
 * in a signed int without turning negative.
 */
public static final int DRAWABLE_7F020080=2130837632;
public static final int DRAWABLE_7F020081=2130837633;
public static final int DRAWABLE_7F020082=2130837634;
public static final int DRAWABLE_7F020083=2130837635;
public static final int DRAWABLE_7F020084=2130837636;
public static final int DRAWABLE_7F020085=2130837637;
public static final int DRAWABLE_7F020086=2130837638;
public static final int DRAWABLE_7F020087=2130837639;
/**
 * 0x88 is 136, giving 2130837640, the largest value; offsets 0 through 136 make 137 constants in
 * all.
 */
public static final int DRAWABLE_7F020088=2130837640;
}
