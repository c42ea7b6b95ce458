package com.lorrilix.yourstock.data;

/**
 * Holds the main screen's settings; the screen only creates it so far.
 */
public class StockSettings {
}
