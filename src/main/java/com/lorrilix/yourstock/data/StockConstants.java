/*
 * Gathers the application's shared settings as static fields: {key, label} string tables for
 * quote, trade, statistic and search fields, integer positions into those tables, URL prefixes,
 * feature flags and assorted numeric codes. Callers read a row through an index constant and then
 * take keyColumn or labelColumn from it. There are no methods. Most fields are public static and
 * not final, and even the final arrays have elements that can be changed, so any assignment made
 * at run time is seen by every reader.
 */
package com.lorrilix.yourstock.data;

/**
 * Constants shared across the app.
 *
 */
public class StockConstants {
	/**
	 * The idx constants give positions in this table: idxVolume is 7 and picks {"vo", "VOLUMN"},
	 * and idxCompany is 14, the last row.
	 */
	static public final String[][] quoteFieldNames = {
			{
				"t", "SYMBOL"
			},
			{
				"l", "LAST"
			},
			{
				"c", "CHANGE"
			},
			{
				"cp", "CHANGE PERCENT"
			},
			{
				"hi", "HIGH"
			},
			{
				"lo", "LOW"
			},
			{
				"lt", "DATE TIME"
			},
			{
				"vo", "VOLUMN"
			},
			{
				"op", "OPEN"
			},
			{
				"hi52", "52WK HIGH"
			},
			{
				"lo52", "52WK LOW"
			},
			{
				"pe", "PE RATIO"
			},
			{
				"eps", "EARNINGS PER SHARE"
			},
			{
				"shares", "SHARES"
			},
			{
				"name", "COMPANY"
			}
	};
	/**
	 * Rows follow a different order than quoteFieldNames (row 1 here is "e"); the idx constants
	 * index quoteFieldNames, and the tradeIdx constants index this array.
	 */
	static public final String[][] tradeFieldNames = {
			{
				"t", "SYMBOL"
			},
			{
				"e", "TYPE"
			},
			{
				"l", "LAST PRICE"
			},
			{
				"c", "CHANGE"
			},
			{
				"cp", "CHANGE PERCENT"
			},
			{
				"lt", "DATE TIME"
			},
			{
				"vo", "VOLUMN"
			}
	};
	/**
	 * Rows follow a different order than quoteFieldNames ("hi" is row 7 here but row 4 there); the
	 * idx constants index quoteFieldNames.
	 */
	static public final String[][] statisticFieldNames = {
			{
				"t", "SYMBOL"
			},
			{
				"l", "LAST PRICE"
			},
			{
				"c", "CHANGE"
			},
			{
				"cp", "CHANGE PERCENT"
			},
			{
				"lt", "DATE TIME"
			},
			{
				"vo", "VOLUMN"
			},
			{
				"op", "OPEN"
			},
			{
				"hi", "HIGH"
			},
			{
				"lo", "LOW"
			},
			{
				"hi52", "52WK HIGH"
			},
			{
				"lo52", "52WK LOW"
			},
			{
				"pe", "PE RATIO"
			},
			{
				"eps", "EARNINGS PER SHARE"
			},
			{
				"marketCap", "Market Cap"
			},
			{
				"beat", "Beta"
			}
	};
	/**
	 * These positions only hold for quoteFieldNames. idxHigh is 4 and gives "hi" here, but row 4
	 * of statisticFieldNames is "lt". They are not final, so reassigning one changes every lookup
	 * that uses it.
	 */
	static public int idxSymbol = 0;
	static public int idxLast = 1;
	static public int idxChange = 2;
	static public int idxChangePercent = 3;
	static public int idxHigh = 4;
	static public int idxLow = 5;
	static public int idxDateTime = 6;
	static public int idxVolume = 7;
	static public int idxOpen = 8;
	static public int idxHigh52 = 9;
	static public int idxLow52 = 10;
	static public int idxPeRatio = 11;
	static public int idxEps = 12;
	static public int idxShares = 13;
	static public int idxCompany = 14;
	
	/**
	 * These flags are mutable statics, so changing one at run time affects every reader.
	 */
	public static boolean useYahooFinance = true;
	public static boolean disableRefresh = false;
	public static boolean extraOption = false;
	
	/**
	 * searchApiUrl ends in "q=" and searchQuerySuffix begins with "&", so a full request is
	 * searchApiUrl plus the search term plus searchQuerySuffix, which asks for 6 quotes and 4 news
	 * items.
	 */
	public static String searchUrlPrefix = "https://finance.yahoo.com/_finance_doubledown/api/resource/searchassist;searchTerm=";
	public static String searchApiUrl = "https://query1.finance.yahoo.com/v1/finance/search?q=";
	public static String searchQuerySuffix = "&quotesCount=6&newsCount=4&enableFuzzyQuery=false&quotesQueryId=tss_match_phrase_query&multiQuoteQueryId=multi_quote_single_token_query&newsQueryId=news_cie_vespa&enableCb=true&enableNavLinks=true&vespaNewsTimeoutMs=600";
	/**
	 * Same {key, label} layout as the other field tables, with four rows.
	 */
	public static final String[][] searchFieldNames = {
			{
				"t", "SYMBOL"
			},
			{
				"x", "TYPE"
			},
			{
				"nq", "COMPANY"
			},
			{
				"exchDisp", "EXCHANGE NAME"
			}
	};
	/**
	 * Both prefixes end where a symbol can be appended directly: after "s=" for the feed and after
	 * the trailing "/" for the quote page.
	 */
	public static String newsFeedUrl = "https://feeds.finance.yahoo.com/rss/2.0/headline?s=";
	public static String quotePageUrl = "https://finance.yahoo.com/quote/";
	
	public static int requestCodeA = 103;
	public static int requestCodeB = 203;
	
	public static String emptyText = "";
	
	public static int typeStock = 0;
	public static int typeIndex = 1;
	public static int typeFund = 2;
	public static int typeEtf = 3;
	
	public static int sortAscending = 0;
	public static int sortDescending = 1;
	
	/**
	 * Positions in tradeFieldNames, not quoteFieldNames: tradeIdxLast 2 gives "l" and
	 * tradeIdxDateTime 5 gives "lt". viewProfile continues the numbering with 6.
	 */
	public static int tradeIdxLast = 2;
	public static int tradeIdxChange = 3;
	public static int tradeIdxChangePercent = 4;
	public static int tradeIdxDateTime = 5;
	public static int viewProfile = 6;
	
	public static final String[] chartKeys = {"z", "y", "t", "d", "tv"};
	
	public static final String[] newsKeys = {"nf", "n", "ch"};
	
	public static final String[] profileKeys = {"name", "code"};
	
	/**
	 * Each gridColumn value equals the number in its name, from 0 through 14.
	 */
	public static int gridColumn0 = 0;
	public static int gridColumn1 = 1;
	public static int gridColumn2 = 2;
	public static int gridColumn3 = 3;
	public static int gridColumn4 = 4;
	public static int gridColumn5 = 5;
	public static int gridColumn6 = 6;
	public static int gridColumn7 = 7;
	public static int gridColumn8 = 8;
	public static int gridColumn9 = 9;
	public static int gridColumn10 = 10;
	public static int gridColumn11 = 11;
	public static int gridColumn12 = 12;
	public static int gridColumn13 = 13;
	public static int gridColumn14 = 14;

	/** Columns of the {key, label} tables above. */
	public static int keyColumn = 0;
	public static int labelColumn = 1;
	
	public static int orderAsc = 0;
	public static int orderDesc = 1;
	
	/**
	 * Has 11 rows of two strings, the same count as sellTexts, so one index reaches matching rows
	 * in both. Row 5 is the only row whose two entries are both labels, and rows 6 to 10 hold only
	 * "-".
	 */
	public static final String[][] openTexts = {
			{
				"開盤", "-"
			},
			{
				"買價", "-"
			},
			{
				"最高", "-"
			},
			{
				"成交", "-"
			},
			{
				"單量", "-"
			},
			{
				"委買價", "委買量"
			},
			{
				"-", "-"
			},
			{
				"-", "-"
			},
			{
				"-", "-"
			},
			{
				"-", "-"
			},
			{
				"-", "-"
			}
	};
	
	/**
	 * Built to the same shape as openTexts, row for row.
	 */
	public static final String[][] sellTexts = {
			{
				"漲幅", "-"
			},
			{
				"賣價", "-"
			},
			{
				"最低", "-"
			},
			{
				"漲跌", "-"
			},
			{
				"總量", "-"
			},
			{
				"委賣價", "委賣量"
			},
			{
				"-", "-"
			},
			{
				"-", "-"
			},
			{
				"-", "-"
			},
			{
				"-", "-"
			},
			{
				"-", "-"
			}
	};
	
	public static int panelTab0 = 0;
	public static int panelTab1 = 1;
	public static int panelTab2 = 2;
	public static int panelTab3 = 3;
	public static int panelTab4 = 4;
	public static int panelTab5 = 5;
	public static int panelTab6 = 6;
	
	public static String tseExchange = "tse";
	public static String otcExchange = "otc";
	
	/**
	 * The two page sizes currently have the same value, 50.
	 */
	public static int pageSize = 50;
	public static int pageSizeLarge = 50;
	
	public static int timeoutSeconds  = 14;
	
	/**
	 * The option list has 15 codes and the bond list has 6. C0, D1, D2, DC and DB appear in both,
	 * so finding a code in one list does not rule out the other.
	 */
	public static String[] optionSeriesCodes = {"A0", "C0", "D1", "D2", "DC", "DB", "DX", "DY", "H0", "I0", "J0", "E0", "O0", "P0", "Q0"};
	public static String[] bondSeriesCodes = {"B0", "C0", "D1", "D2", "DC", "DB"};
	
	/**
	 * The period codes start at 1, not 0.
	 */
	public static int period1D = 1;
	public static int period5D = 2;
	public static int period1M = 3;
	public static int period6M = 4;
	public static int period1Y = 5;
	public static int period3Y = 6;
	
	public static int themeWhite = 0;
	public static int themeBlack = 1;
	
	public static int stateZero = 0;
	public static int stateOne = 1;
	
	public static int defaultLimit = 20;
	
	public static int viewModeDetail = 1;
	public static int viewModeChart = 2;
	
	public static boolean useInAppNews = true;
	public static boolean acceptAllExchanges = false;
	public static boolean showInterstitial = false;
	public static int layoutStyle1 = 1;
	public static int layoutStyle2 = 2;
	public static int layoutStyle3 = 3;

	public static boolean useProxy = false;
	public static boolean adsEnabled = true;
	public static boolean useInAppBrowser = true;
	public static String defaultLocale = "en-US";
	public static int localeMode = 2;
	
	public static boolean trackingEnabled = false;
	public static String analyticsId = "YOUR_ANALYTICS_ID";
	
	public static String adUnitBanner = "YOUR_BANNER_AD_UNIT_ID";
	public static String adUnitInterstitial = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static String adAppId = "YOUR_AD_APP_ID";
	
	/**
	 * The last seven entries are indexExchangeCodes in the same order, so a code found in
	 * indexExchangeCodes is always in exchangeCodes too.
	 */
	public static final String[] exchangeCodes  = {
			"NASDAQ", "NYSE", "NYSEARCA", "NYSEAMERICAN", "OPRA", "OTCBB", "OTCMKTS",
			"INDEXNASDAQ", "INDEXDJX", "INDEXSP", "INDEXRUSSELL", "INDEXNYSEGIS", "INDEXCBOE", "INDEXCME"
	};
	
	public static final String[] indexExchangeCodes  = {
		"INDEXNASDAQ", "INDEXDJX", "INDEXSP", "INDEXRUSSELL", "INDEXNYSEGIS", "INDEXCBOE", "INDEXCME"
	};
	
	public static final String[] emptyExchange = {""};
	
	/**
	 * These five rows match the NAS, NGM, NMS, NCM and NIM rows of exchangeAliases. NIM is the
	 * only one that maps to INDEXNASDAQ instead of NASDAQ.
	 */
	public static final String[][] nasdaqAliases  = {
			{
				"NAS", "NASDAQ"
			},
			{
				"NGM", "NASDAQ"
			},
			{
				"NMS", "NASDAQ"
			},
			{
				"NCM", "NASDAQ"
			},
			{
				"NIM", "INDEXNASDAQ"
			}
	};
	
	/*
	 * Maps exchange codes to normalized exchange names.
	*/
	public static final String[][] exchangeAliases  = {
			{
				"NAS", "NASDAQ"
			},
			{
				"NGM", "NASDAQ"
			},
			{
				"NMS", "NASDAQ"
			},
			{
				"NCM", "NASDAQ"
			},
			{
				"OBB", "OTC BB"
			},
			{
				"NYQ", "NYSE"
			},
			{
				"NYS", "NYSE"
			},
			{
				"ASE", "NYSE MKT"
			},
			{
				"PNK", "OCT MARKETS"
			},
			{
				"PCX", "NYSE Arca"
			},
			{
				"CBT", "CBT"
			},
			{
				"NYB", "NYB"
			},
			{
				"DJI", "INDEXDJX"
			},
			{
				"NIM", "INDEXNASDAQ"
			},
			{
				"SNP", "INDEXSP"
			}
	};
}
