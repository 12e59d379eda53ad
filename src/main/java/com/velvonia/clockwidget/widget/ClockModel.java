/*
 * Names each clock design with an integer model code from 0 to 11, plus a string key, and lets any
 * clock report its own code.
 */
package com.velvonia.clockwidget.widget;

public interface ClockModel
{
	String CLOCK_MODEL = "CLOCK_MODEL";
	
	int LADYBUG_CLOCK = 0;
	int CUCKOO_CLOCK = 1;
	int GOLDEN_CLOCK = 2;
	int SILVER_CLOCK = 3;
	int WHITE_CLOCK = 4;
	int GLASSYBLACK_CLOCK = 5;
	int WOODEN_CLOCK = 6;
	int TRAIN_CLOCK = 7;
	int SEESAW_CLOCK = 8;
	int HEXAGON_CLOCK = 9;
	int DIGITAL_CLOCK = 10;
	int My_CLOCK = 11;

	int getClockModel();
}
