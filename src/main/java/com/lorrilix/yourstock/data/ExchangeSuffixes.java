/*
 * Holds a table of exchange rows and two static lookups that turn exchange and symbol data into
 * quote symbols. toYahooIndexSymbol compares an exact, case-sensitive exchange and symbol pair
 * against fixed index pairs and returns a caret-prefixed symbol, or the input symbol if no pair
 * matches. getExchangeSuffix scans exchangeTable by its first column and returns the suffix in the
 * third column. Neither method changes any state, so calls can come in any order.
 */
package com.lorrilix.yourstock.data;

public class ExchangeSuffixes {
	/**
	 * Each row is {code matched by getExchangeSuffix, second code not read here, suffix}. Column 0
	 * repeats "XXX" for several rows, and the lookup stops at the first match, so "XXX" yields
	 * ".CN" and the later "XXX" rows are never returned.
	 */
	public static final String[][] exchangeTable = new String[][]{
		{"AMS", "AEX", ".AS"}, {"ASX", "ASX", ".AX"}, {"BCBA", "BUE", ".BA"},
		{"BIT", "MIL", ".MI"}, {"BKK", "SET", ".BK"}, {"BME", "MAD", ".MA"},
		{"BMV", "MEX", ".MX"}, {"BOM", "BSE", ".BO"}, {"BVMF", "SAO", ".SA"},
		{"CPH", "CPH", ".CO"}, {"CVE", "VAN", ".V"}, {"TSE", "TOR", ".TO"},
		{"CNSX", "XXX", ".CN"}, {"EPA", "PAR", ".PA"}, {"ETR", "GER", ".DE"},
		{"HKG", "HKG", ".HK"}, {"FRA", "FRA", ".F"}, {"IDX", "JKT", ".JK"},
		{"KLSE", "KLS", ".KL"}, {"KRX", "KSC", ".KS"}, {"LON", "LSE", ".L"},
		{"NZE", "NZE", ".NZ"}, {"NSE", "NSI", ".NS"}, {"SGX", "SES", ".SI"},
		{"SHA", "SHH", ".SS"}, {"SHE", "SHZ", ".SZ"}, {"STO", "STO", ".ST"},
		{"SWX", "SWX", ".SW"}, {"TLV", "TLV", ".TA"}, {"TPE", "TAI", ".TW"},
		{"VIE", "VIE", ".VA"}, {"VTX", "SWX", ".VX"}, {"XXX", "TWO", ".TWO"},
		{"TYO", "TYO", ".T"}, {"XXX", "BER", ".BE"}, {"XXX", "HAM", ".H"},
		{"XXX", "STU", ".SG"}, {"XXX", "OSL", ".OL"}, {"XXX", "TLV", ".TA"},
		{"XXX", "LMA", ".LM"}, {"XXX", "BAR", ".BC"}, {"XXX", "MUN", ".MU"}
	};

    /**
     * Maps an exchange and index symbol to a caret-prefixed index symbol;
     * other symbols are returned unchanged.
     *
     * @param exchange Stock exchange
     * @param symbol Stock symbol
     * @return symbol Mapped stock symbol
     */
    public static String toYahooIndexSymbol(String exchange, String symbol) {
        // Starting from the input symbol is what makes unmatched pairs pass through unchanged, for
        // example ("INDEXFTSE", "XYZ") stays "XYZ" while ("INDEXFTSE", "MCX") becomes "^FTMC".
        String result = symbol;

        // A null exchange throws NullPointerException here, and a null symbol throws as soon as an
        // exchange value matches.
        if (exchange.equals("INDEXDJX") && symbol.equals(".DJI")) {
            result = "^DJI";
        }
        else if (exchange.equals("INDEXSP") && symbol.equals(".INX")) {
            result = "^GSPC";
        }
        else if (exchange.equals("INDEXNASDAQ") && symbol.equals(".IXIC")) {
            result = "^IXIC";
        }
        else if (exchange.equals("INDEXTSI") && symbol.equals("OSPTX")) {
            result = "^GSPTSE";
        }
        else if (exchange.equals("INDEXFTSE") && symbol.equals("UKX")) {
            result = "^FTSE";
        }
        else if (exchange.equals("INDEXFTSE") && symbol.equals("MCX")) {
            result = "^FTMC";
        }
        else if (exchange.equals("INDEXFTSE") && symbol.equals("NMX")) {
            result = "^FTLC";
        }
        else if (exchange.equals("INDEXASX") && symbol.equals("XAO")) {
            result = "^AORD";
        }
        else if (exchange.equals("INDEXASX") && symbol.equals("XJO")) {
            result = "^AXJO";
        }
        else if (exchange.equals("INDEXHANGSENG") && symbol.equals("HSI")) {
            result = "^HSI";
        }
        else if (exchange.equals("INDEXDB") && symbol.equals("DAX")) {
            result = "^GDAXI";
        }
        else if (exchange.equals("INDEXDB") && symbol.equals("MDAX")) {
            result = "^MDAXI";
        }
        else if (exchange.equals("INDEXDB") && symbol.equals("TDXP")) {
            result = "^TECDAX";
        }
        else if (exchange.equals("INDEXEURO") && symbol.equals("PX1")) {
            result = "^FCHI";
        }
        else if (exchange.equals("KOSDAQ") && symbol.equals("KOSDAQ")) {
            result = "^KOSDAQ";
        }
        else if (exchange.equals("INDEXBVMF") && symbol.equals("IBOV")) {
            result = "^BVSP";
        }
        else if (exchange.equals("INDEXSWX") && symbol.equals("SMI")) {
            result = "^SSMI";
        }
        else if (exchange.equals("INDEXBME") && symbol.equals("IB")) {
            result = "^IBEX";
        }
        else if (exchange.equals("NZE") && symbol.equals("NZ50G")) {
            result = "^NZ50";
        }
        else if (exchange.equals("NZE") && symbol.equals("T10G")) {
            result = "^NZ10G";
        }
        else if (exchange.equals("NZE") && symbol.equals("ZXVG")) {
            result = "^NZ15";
        }

        // This chain starts a separate if, but its exchange values (KRX, INDEXBKK, INDEXNIKKEI,
        // SGXINDEX) never occur in the first chain, so at most one assignment happens per call.
        if (exchange.equals("KRX") && symbol.equals("KOSPI")) {
            result = "^KOSPI";
        }
        else if (exchange.equals("KRX") && symbol.equals("KOSPI200")) {
            result = "^KOSPI200";
        }
        else if (exchange.equals("INDEXBKK") && symbol.equals("SET")) {
            // Unlike the other results, the two Bangkok symbols keep a ".BK" suffix after the
            // caret name.
            result = "^SET.BK";
        }
        else if (exchange.equals("INDEXBKK") && symbol.equals("SET50")) {
            result = "^SET50.BK";
        }
        else if (exchange.equals("INDEXNIKKEI") && symbol.equals("NI225")) {
            result = "^N225";
        }
        else if (exchange.equals("SGXINDEX") && symbol.equals("STI")) {
            result = "^STI";
        }

        return result;
    }

	/**
	 * Looks up the symbol suffix for an exchange code.
	 * 
	 * @param exchangeCode Exchange code
	 * @return String Suffix, or an empty string if the code is not listed
	 */
	public static String getExchangeSuffix(String exchangeCode) {
		int idx = 0;
		// The empty string is the result when no row matches; a null code also ends here, because
		// String.equals(null) is false.
		String result = "";

		int len = exchangeTable.length;

		for (idx = 0; idx < len; idx++) {
			// Only column 0 is compared and break keeps the first match. For example, "LON"
			// reaches row 20 and returns ".L", while "NASDAQ" matches no row and returns "".
			if (exchangeTable[idx][0].equals(exchangeCode)) {
				result = exchangeTable[idx][2];
				break;
			}
		}

		return result;
	}
}
