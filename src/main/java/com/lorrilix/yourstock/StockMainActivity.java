/*
 * Shows a paged watch list of up to StockConstants.pageSize quotes for one of three pages. Each
 * page is loaded from and saved to a RatePromptManager as records joined by "@@", each made of
 * eight fields joined by ";". A refresh joins the row ids with "|" and hands them to a
 * PriceUpdateThread. That thread's messages arrive on the main thread through QuoteHandler, where
 * applyQuoteData merges the returned bundle into the shared row maps, saves them and unlocks the
 * UI. While a fetch runs, the updating flag and the disabled buttons block row clicks, edits and
 * page changes. The other buttons and a popup menu open the editor, portfolio, detail, news and
 * browser screens.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.alphabet.GooSingleActivity;
import com.lorrilix.yourstock.alphabet.PriceUpdateThread;
import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.data.RatePromptManager;
import com.lorrilix.yourstock.data.StockConstants;
import com.lorrilix.yourstock.data.StockSettings;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.listview.StockListAdapter;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener for the seven buttons wired in onCreate, and onClick
 * dispatches on the view id.
 */
public class StockMainActivity extends Activity implements View.OnClickListener
{
    private final String logTag = StockMainActivity.class.getSimpleName();

    private int updateCounter = 0;

    private int loadState = 0;

    /**
     * Number of rows built by the last loadStockList. Item clicks at or past this position are
     * ignored.
     */
    private int visibleItemCount = 0;

    private ListView stockListView;

    /**
     * Main-looper handler passed to each PriceUpdateThread, so its handleMessage runs results and
     * errors on the UI thread.
     */
    private QuoteHandler uiHandler;

    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so the next fetch
     * builds a new dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Key of the stored page being shown. switchPage sets it to "1", "2" or "3", and it selects
     * which stored list is read and written.
     */
    private String currentPage;

    private StockSettings stockSettings = new StockSettings();

    private Button refreshButton;
    private Button editButton;
    private Button portfoliosButton;
    private Button settingsButton;

    private Button page1Button;
    private Button page2Button;
    private Button page3Button;

    /**
     * One map per visible row. Each map holds the adapter's field keys plus tvStockId, tvStockType
     * and uiChange. This list instance is handed to StockListAdapter and later edited in place,
     * with each edit followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> stockItems;
    private StockListAdapter stockAdapter;

    /**
     * True from beginUpdate until finishUpdate. While it is set, item clicks are ignored.
     */
    private boolean updating = false;

    /**
     * Store for the page data, the current page, theme, language, list order and reminder count.
     */
    private RatePromptManager stockDataStore;

    private int themeMode;
    private int languageOption;
    private String savedListOrder;

    /**
     * Loaded in onCreate. While it is below reminderLimit, a finished fetch shows the reminder
     * screen; after that, a rate prompt may be offered instead.
     */
    private int reminderCount;
    private final int reminderLimit = 26;

    /**
     * When false, adManager is never created, and every lifecycle call to it below is guarded by
     * this same flag.
     */
    private boolean adsEnabled = StockConstants.adsEnabled;
    private AdManager adManager;

    private boolean experimentFlag = StockConstants.useProxy;
    private boolean pendingFlag = false;

    /**
     * Time of the last back press that showed the exit toast. The starting value 0 makes the first
     * press always fall outside the exit window.
     */
    private long lastBackPressTime = 0;
    private Toast exitToast = null;
    /**
     * A single toast reused by showMessage, so a new message replaces the text of the one already
     * on screen.
     */
    private Toast messageToast = null;

    private int selectedIndex = -1;
    /**
     * True until the first fetch that completes. The rate prompt is only considered on that first
     * completion.
     */
    private boolean firstLoad = true;

    private boolean pendingNetworkFlag = false;

    private boolean isLoaded = false;
    private boolean finishedFlag = false;

    /**
     * Shows every button except settings in its pressed image and disables it while a fetch runs.
     * The settings menu stays usable.
     */
    private void disableButtons()
    {
        refreshButton.setEnabled(false);
        refreshButton.setBackgroundResource(R.drawable.img_refresh_down);

        editButton.setEnabled(false);
        editButton.setBackgroundResource(R.drawable.img_editor_down);

        portfoliosButton.setEnabled(false);
        portfoliosButton.setBackgroundResource(R.drawable.img_portfolio_down);

        page1Button.setEnabled(false);
        page1Button.setBackgroundResource(R.drawable.ic_page_1_down);

        page2Button.setEnabled(false);
        page2Button.setBackgroundResource(R.drawable.ic_page_2_down);

        page3Button.setEnabled(false);
        page3Button.setBackgroundResource(R.drawable.ic_page_3_down);
    }

    /**
     * Can be called when no dialog exists. If dismiss throws, the exception is ignored and
     * progressDialog keeps its reference.
     */
    private void dismissProgress()
    {
        try
        {
            if (progressDialog != null && progressDialog.isShowing() == true)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Restores the enabled state and normal images of all six buttons, including all three page
     * buttons. finishUpdate then calls updatePageButtons to disable the current page's button
     * again, so this must not be the last step.
     */
    private void enableButtons()
    {
        refreshButton.setEnabled(true);
        refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);

        editButton.setEnabled(true);
        editButton.setBackgroundResource(R.drawable.img_editor_selector);

        portfoliosButton.setEnabled(true);
        portfoliosButton.setBackgroundResource(R.drawable.img_portfolio_selector);

        page1Button.setEnabled(true);
        page1Button.setBackgroundResource(R.drawable.ic_page_1_up);

        page2Button.setEnabled(true);
        page2Button.setBackgroundResource(R.drawable.ic_page_2_up);

        page3Button.setEnabled(true);
        page3Button.setBackgroundResource(R.drawable.ic_page_3_up);
    }

    /**
     * A second press within 2500 ms of the one that showed the toast exits. For example, a press
     * at t=0 shows the toast and a press at t=2000 exits (2000 ≤ 2500), while a press at t=3000
     * shows the toast again and restarts the window.
     */
    private void handleBackPress()
    {
        long currentTime = System.currentTimeMillis();
        int exitDuration = 2500;

        if ((currentTime - lastBackPressTime) <= exitDuration)
        {
            if (exitToast != null)
            {
                // Cancelling stops the exit toast from staying on screen after the activity
                // closes.
                exitToast.cancel();
            }

            super.onBackPressed();
        }
        else
        {
            if (exitToast == null)
            {
                exitToast = Toast.makeText(this, R.string.exit_message, Toast.LENGTH_LONG);
            }
            exitToast.show();
            lastBackPressTime = currentTime;
        }
    }

    // Returns 100 when the stock is not in the bundle
    private int findStockIndex(Bundle bundle, String stockId)
    {
        // Scans "0_id", "1_id" and so on up to StockSize-1 and keeps the first match. For example,
        // with StockSize 3 and the id under "1_id", it returns 1. A bundle without StockSize reads
        // as 0, so nothing matches.
        int iResult = 100;
        int stockSize = bundle.getInt("StockSize");

        for (int i = 0; i < stockSize; i++)
        {
            String keyPrefix = i + "_";

            if (stockId.equals(bundle.getString(keyPrefix + "id")) == true)
            {
                iResult = i;
                break;
            }
        }

        return iResult;
    }

    /**
     * Rebuilds stockItems in place from the stored page. Existing maps are overwritten, extra
     * records add new maps, and leftover maps past the loaded count are removed before the adapter
     * is told to redraw. Every loaded row gets uiChange "1", the same value beginUpdate sets.
     */
    private void loadStockList()
    {
        int recordCount = stockDataStore.getStockCount(currentPage);
        int loadedCount = 0;

        if (recordCount > 0)
        {
            String pageData = stockDataStore.getStockData(currentPage);
            // split drops trailing empty strings, so the final "@@" does not yield an extra empty
            // record.
            String[] records = pageData.split("@@");
            int listPosition = 0;

            for (String record : records)
            {
                // At most pageSize records are read. Any later ones stay in storage but are not
                // shown.
                if (listPosition >= StockConstants.pageSize)
                {
                    break;
                }

                String[] parts = record.split(";");

                // Skipped as initStockAdapter skips them, so both build the same rows.
                if (parts.length != 8)
                {
                    continue;
                }

                String stockId = parts[0];
                String stockType = parts[1];
                String stockNumber = parts[2];
                String stockName = parts[3];
                String strikePrice = parts[4];
                String changeValue = parts[5];
                String changePercent = parts[6];
                String priceTime = parts[7];

                // Empty fields are shown as "-", the same placeholder saveStockList writes.
                if ("".equals(strikePrice))
                {
                    strikePrice = "-";
                }

                if ("".equals(changeValue))
                {
                    changeValue = "-";
                }

                if ("".equals(changePercent))
                {
                    changePercent = "-";
                }

                if ("".equals(priceTime))
                {
                    priceTime = "-";
                }

                boolean createNew = false;

                // Positions past the current list size need a new map. Earlier positions reuse the
                // existing map, so the adapter keeps the same objects.
                if (listPosition >= stockItems.size())
                {
                    createNew = true;
                }

                if (createNew == true)
                {
                    Map<String, Object> itemMap = new HashMap<String, Object>();
                    itemMap.put("tvStockId", stockId);
                    itemMap.put("tvStockType", stockType);
                    itemMap.put("tvStockNumber", stockNumber);
                    itemMap.put("tvStockName", stockName);
                    itemMap.put("tvTime", priceTime);
                    itemMap.put("tvStrikePrice", strikePrice);
                    itemMap.put("tvChange", changeValue);
                    itemMap.put("uiChange", "1");
                    itemMap.put("tvChangePercent", changePercent);
                    stockItems.add(itemMap);
                }
                else
                {
                    Map<String, Object> itemMap = stockItems.get(listPosition);
                    itemMap.put("tvStockId", stockId);
                    itemMap.put("tvStockType", stockType);
                    itemMap.put("tvStockNumber", stockNumber);
                    itemMap.put("tvStockName", stockName);
                    itemMap.put("tvTime", priceTime);
                    itemMap.put("tvStrikePrice", strikePrice);
                    itemMap.put("tvChange", changeValue);
                    itemMap.put("uiChange", "1");
                    itemMap.put("tvChangePercent", changePercent);
                }

                loadedCount = loadedCount + 1;
                listPosition = listPosition + 1;
            }
        }

        // Removes every map from loadedCount onward. Stepping index back after each remove keeps
        // it on the same slot. For example, with 5 maps and 3 loaded, the map at slot 3 is removed
        // twice, which takes out both original extras.
        for (int index = loadedCount; index < stockItems.size(); index++)
        {
            Map<String, Object> itemMap = stockItems.get(index);

            if (itemMap == null)
            {
                break;
            }

            stockItems.remove(index);
            index = index - 1;
        }

        // Only rows loaded here can be clicked, so visibleItemCount must match the trimmed list.
        visibleItemCount = loadedCount;
        stockAdapter.notifyDataSetChanged();
    }

    /**
     * True only for types that start with the upper-case prefix "INDEX", such as "INDEXDJX". A
     * lower-case "index" gives false. These rows open a web quote page instead of the detail
     * screen.
     */
    private boolean isIndexCode(String stockType)
    {
        boolean bResult = false;

        if (stockType.startsWith("INDEX") == true)
        {
            bResult = true;
        }

        return bResult;
    }

    /**
     * Marks a fetch as running, locks the buttons, and flags up to pageSize rows with uiChange "1"
     * before redrawing. Calling it again during a fetch only repeats the same settings.
     */
    private void beginUpdate()
    {
        updating = true;
        disableButtons();

        for (int index = 0; index < StockConstants.pageSize; index++)
        {
            if (index >= stockItems.size())
            {
                break;
            }

            Map<String, Object> itemMap = stockItems.get(index);
            itemMap.put("uiChange", "1");
        }

        if (stockAdapter != null)
        {
            stockAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used by switchPage for a page that has stored rows. It locks the UI, shows the stored rows
     * at once, then starts the network fetch through reloadStocks.
     */
    private void beginRefresh()
    {
        beginUpdate();
        loadStockList();
        reloadStocks();
    }

    /**
     * Writes the current rows back to the store under currentPage, in the same format that
     * loadStockList and initStockAdapter parse.
     */
    private void saveStockList()
    {
        int itemCount = this.stockItems != null ? this.stockItems.size() : 0;

        // An empty or null list returns before any write, so the page's stored data is left as it
        // was.
        if (itemCount == 0)
        {
            return;
        }

        String pageData = "";

        for (int index = 0; index < itemCount; index++)
        {
            Map<String, Object> itemMap = this.stockItems.get(index);
            String stockId = (String) itemMap.get("tvStockId");
            String stockNumber = (String) itemMap.get("tvStockNumber");
            String stockName = (String) itemMap.get("tvStockName");
            String strikePrice = (String) itemMap.get("tvStrikePrice");
            String changeValue = (String) itemMap.get("tvChange");
            String stockType = (String) itemMap.get("tvStockType");
            String changePercent = (String) itemMap.get("tvChangePercent");
            String priceTime = (String) itemMap.get("tvTime");

            boolean hasId = false;

            // Rows with an empty id are left out of the saved data.
            if (stockId.equals("") == false)
            {
                hasId = true;
            }

            if (hasId == false)
            {
                continue;
            }

            // The "-" placeholder matters when the data is read back. split(";") drops trailing
            // empty strings, so a record ending in empty fields would split into fewer than 8
            // parts and be skipped on load.
            if ("".equals(strikePrice))
            {
                strikePrice = "-";
            }

            if ("".equals(changeValue))
            {
                changeValue = "-";
            }

            if ("".equals(changePercent))
            {
                changePercent = "-";
            }

            if ("".equals(priceTime))
            {
                priceTime = "-";
            }

            // Example: id X1, type T, number N1, name Alpha, price 10.5, change 0.2, percent 1.9%
            // and time "-" give "X1;T;N1;Alpha;10.5;0.2;1.9%;-@@".
            String record = stockId + ";" + stockType + ";" + stockNumber + ";" + stockName + ";" + strikePrice + ";" + changeValue + ";" + changePercent + ";" + priceTime + "@@";
            pageData = pageData + record;
        }

        if (this.stockDataStore != null)
        {
            this.stockDataStore.setStockData(currentPage, pageData);
        }
    }

    /**
     * Merges a quote bundle into the rows whose ids it contains and redraws. When stopped is true,
     * it also saves the list, unlocks the UI and may open the reminder or rate screen.
     * QuoteHandler always passes true for stopped.
     */
    private void applyQuoteData(Bundle bundle, boolean stopped, boolean allowRate)
    {
        try
        {
            // keyColumn picks which column of tradeFieldNames supplies the field names used in the
            // bundle keys.
            int keyColumn = StockConstants.keyColumn;

            int itemCount = stockItems.size();

            for (int index = 0; index < itemCount; index++)
            {
                Map<String, Object> itemMap = stockItems.get(index);
                String stockId = (String) itemMap.get("tvStockId");

                int position = findStockIndex(bundle, stockId);

                // A row whose id is not in the bundle keeps its old values and its uiChange.
                if (position == 100)
                {
                    continue;
                }

                String keyPrefix = position + "_";
                // uiChange "2" marks a row that received fresh data in this pass.
                itemMap.put("uiChange", "2");

                String key;
                String displayValue;

                // Each key is the row's bundle position plus a field name. For example, position 2
                // with field name F reads "2_F". An empty value is shown as "-". A missing key
                // makes getString return null and equals throw; the catch below absorbs that,
                // which ends the loop early.
                key = StockConstants.tradeFieldNames[StockConstants.tradeIdxDateTime][keyColumn];
                displayValue = bundle.getString(keyPrefix + key);

                if (displayValue.equals("") == true)
                {
                    itemMap.put("tvTime", "-");
                }
                else
                {
                    itemMap.put("tvTime", bundle.getString(keyPrefix + key));
                }

                key = StockConstants.tradeFieldNames[StockConstants.tradeIdxLast][keyColumn];
                displayValue = bundle.getString(keyPrefix + key);

                if (displayValue.equals("") == true)
                {
                    itemMap.put("tvStrikePrice", "-");
                }
                else
                {
                    itemMap.put("tvStrikePrice", bundle.getString(keyPrefix + key));
                }

                key = StockConstants.tradeFieldNames[StockConstants.tradeIdxChangePercent][keyColumn];
                displayValue = bundle.getString(keyPrefix + key);

                if (displayValue.equals("") == true)
                {
                    itemMap.put("tvChangePercent", "-");
                }
                else
                {
                    itemMap.put("tvChangePercent", bundle.getString(keyPrefix + key));
                }

                key = StockConstants.tradeFieldNames[StockConstants.tradeIdxChange][keyColumn];
                displayValue = bundle.getString(keyPrefix + key);

                if (displayValue.equals("") == true)
                {
                    itemMap.put("tvChange", "-");
                }
                else
                {
                    itemMap.put("tvChange", bundle.getString(keyPrefix + key));
                }
            }

            if (stockAdapter != null)
            {
                stockAdapter.notifyDataSetChanged();
            }

            // Only a finished fetch persists the merged values.
            if (stopped == true)
            {
                saveStockList();
            }
        }
        catch (Exception e)
        {
        }

        // These finishing steps sit outside the try, so the UI is unlocked even when merging
        // threw.
        if (stopped != true)
        {
            return;
        }

        finishUpdate();
        dismissProgress();

        // With reminderCount below 26, the reminder opens and openReminder raises the count to 26.
        // Any later completion in this activity then takes the else branch, where firstLoad is
        // already false, so no rate prompt follows in the same run.
        if (reminderCount < reminderLimit)
        {
            firstLoad = false;
            openReminder();
        }
        else
        {
            // The rate prompt is considered only on the first completed fetch after onCreate.
            if (firstLoad == true)
            {
                openRateActivity();
            }
            firstLoad = false;
        }
    }

    private void onFetchDone()
    {
    }

    /**
     * An empty ticker string starts nothing. Otherwise a progress dialog appears and a new
     * PriceUpdateThread is started with uiHandler, so its results come back through QuoteHandler
     * on the main thread.
     */
    private void fetchQuotes(String tickers, int tickerCount)
    {
        if (tickers.length() > 0)
        {
            showProgress(this.getResourceString(R.string.str_us_stock_info), this.getResourceString(R.string.str_read_stock_quote));

            PriceUpdateThread httpThread = new PriceUpdateThread(uiHandler, tickers);
            httpThread.start();
        }
    }

    /**
     * Builds a fresh stockItems list from the stored page, using the same parsing and "-" rules as
     * loadStockList but with uiChange "0". It then creates the adapter with the row layout and
     * themeMode and attaches it to the list. It must run before loadStockList, reloadStocks or any
     * other method that uses stockItems or stockAdapter.
     */
    private void initStockAdapter()
    {
        String[] fromKeys = new String[]{"tvStockId", "tvStockType", "tvStockNumber", "tvStockName", "tvStrikePrice", "tvChange", "tvPricePercentage", "tvTime", "tvChangePercent", "tvPricePercentage", "tvTime"};
        int[] toIds = new int[]{R.id.tvStockNumber, R.id.tvStockName, R.id.tvTime, R.id.tvStrikePrice, R.id.tvChange, R.id.tvChangePercent};

        int recordCount = stockDataStore.getStockCount(currentPage);
        stockItems = new ArrayList<Map<String, Object>>();

        if (recordCount > 0)
        {
            String pageData = stockDataStore.getStockData(currentPage);
            String[] records = pageData.split("@@");
            int listPosition = 0;

            for (String record : records)
            {
                if (listPosition >= StockConstants.pageSize)
                {
                    break;
                }

                // Records without exactly 8 parts are skipped, and they do not take up one of the
                // pageSize slots.
                String[] parts = record.split(";");

                if (parts.length != 8)
                {
                    continue;
                }

                String stockId = parts[0];
                String stockType = parts[1];
                String stockNumber = parts[2];
                String stockName = parts[3];
                String strikePrice = parts[4];
                String changeValue = parts[5];
                String changePercent = parts[6];
                String priceTime = parts[7];

                if ("".equals(strikePrice))
                {
                    strikePrice = "-";
                }

                if ("".equals(changeValue))
                {
                    changeValue = "-";
                }

                if ("".equals(changePercent))
                {
                    changePercent = "-";
                }

                if ("".equals(priceTime))
                {
                    priceTime = "-";
                }

                Map<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put("tvStockId", stockId);
                itemMap.put("tvStockType", stockType);
                itemMap.put("tvStockNumber", stockNumber);
                itemMap.put("tvStockName", stockName);
                itemMap.put("tvStrikePrice", strikePrice);
                itemMap.put("tvChange", changeValue);
                itemMap.put("uiChange", "0");
                itemMap.put("tvChangePercent", changePercent);
                itemMap.put("tvTime", priceTime);
                stockItems.add(itemMap);

                listPosition = listPosition + 1;
            }
        }

        stockAdapter = new StockListAdapter(this, stockItems, R.layout.stock_list_item_main_activity, fromKeys, toIds, themeMode);
        stockListView.setAdapter(stockAdapter);
    }

    /**
     * A click is accepted only when no fetch is running and the row was loaded by the last
     * loadStockList. The list is saved first, so the stored page matches the screen before another
     * screen opens.
     */
    private void setupItemClicks()
    {
        stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                boolean canOpen = false;

                if (updating == false)
                {
                    if (position < visibleItemCount)
                    {
                        canOpen = true;
                    }
                }

                if (canOpen == true)
                {
                    saveStockList();
                    Map<String, Object> selectedItem = stockItems.get(position);
                    String stockType = (String) selectedItem.get("tvStockType");
                    String stockNumber = (String) selectedItem.get("tvStockNumber");

                    // Index rows have no detail screen here; they open the web quote page for
                    // their type and number.
                    if (isIndexCode(stockType) == true)
                    {
                        openGoogleFinance(stockType, stockNumber);
                    }
                    else
                    {
                        openStockDetail(position);
                    }
                }
            }
        });
    }

    /**
     * The current page's button is shown pressed and disabled, so that page cannot be selected
     * again, while the other two are enabled. Any page value other than "1" to "3" leaves all
     * three enabled.
     */
    private void updatePageButtons()
    {
        if (currentPage.equals("1") == true)
        {
            page1Button.setBackgroundResource(R.drawable.ic_page_1_down);
            page1Button.setEnabled(false);
        }
        else
        {
            page1Button.setBackgroundResource(R.drawable.ic_page_1_up);
            page1Button.setEnabled(true);
        }

        if (currentPage.equals("2") == true)
        {
            page2Button.setBackgroundResource(R.drawable.ic_page_2_down);
            page2Button.setEnabled(false);
        }
        else
        {
            page2Button.setBackgroundResource(R.drawable.ic_page_2_up);
            page2Button.setEnabled(true);
        }

        if (currentPage.equals("3") == true)
        {
            page3Button.setBackgroundResource(R.drawable.ic_page_3_down);
            page3Button.setEnabled(false);
        }
        else
        {
            page3Button.setBackgroundResource(R.drawable.ic_page_3_up);
            page3Button.setEnabled(true);
        }
    }

    /**
     * The toast is created once with the first message. After that, only its text is replaced
     * before it is shown again.
     */
    private void showMessage(String message)
    {
        if (messageToast == null)
        {
            messageToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }

        messageToast.setText(message);
        messageToast.show();
    }

    /**
     * Builds the settings popup anchored to the tapped button. Each known item opens one screen.
     * The listener returns true for every item, including ones that match no case.
     */
    private void showSettingsMenu(View anchor)
    {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_settings, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                int itemId = item.getItemId();

                switch (itemId)
                {
                    case R.id.menu_stock_indices:
                        openStockIndices();
                        break;
                    case R.id.menu_news:
                        openNewsWebsite();
                        break;
                    case R.id.menu_exchange_rate:
                        openExchangeRate();
                        break;
                    case R.id.menu_stock_futures:
                        openFuturesPage();
                        break;
                    case R.id.menu_blog:
                        openBlog();
                        break;
                    case R.id.menu_finance_news:
                        openFinanceNews();
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Sends the row's id, number, name and type, plus the current page, to GooSingleActivity with
     * request code 100; onActivityResult does not act on that code. An empty list returns early,
     * and position must lie inside stockItems.
     */
    private void openStockDetail(int position)
    {
        int itemCount = this.stockItems != null ? this.stockItems.size() : 0;

        if (itemCount == 0)
        {
            return;
        }

        Map<String, Object> itemMap = this.stockItems.get(position);

        Intent newIntent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("stockId", (String) itemMap.get("tvStockId"));
        bundle.putString("stockNumber", (String) itemMap.get("tvStockNumber"));
        bundle.putString("stockName", (String) itemMap.get("tvStockName"));
        bundle.putString("stockType", (String) itemMap.get("tvStockType"));
        bundle.putString("page", currentPage);

        newIntent.putExtras(bundle);
        newIntent.setClass(this, GooSingleActivity.class);

        startActivityForResult(newIntent, 100);
    }

    /**
     * Shows a dialog with only a message on the first call. While that dialog exists, later calls
     * only change its message.
     */
    private void showProgress(String title, String message)
    {
        if (progressDialog == null)
        {
            progressDialog = ProgressDialog.show(this, null, message);
        }
        else
        {
            progressDialog.setMessage(message);
        }
    }

    /**
     * Request code 101 is the only one onActivityResult handles: when the editor returns
     * RESULT_OK, the page is reloaded.
     */
    private void openStockEditor()
    {
        Intent newIntent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("page", currentPage);
        newIntent.putExtras(bundle);
        newIntent.setClass(this, StockEditActivity.class);

        startActivityForResult(newIntent, 101);
    }

    /**
     * onActivityResult does not act on request code 102, so returning from portfolios leaves the
     * list as it was.
     */
    private void openPortfolios()
    {
        Intent newIntent = new Intent();
        newIntent.setClass(this, StockPortfoliosActivity.class);
        startActivityForResult(newIntent, 102);
    }

    private void openExchangeRate()
    {
        Intent newIntent = new Intent();
        newIntent.setClass(this, ExchangeRateActivity.class);
        startActivity(newIntent);
    }

    private void openBlog()
    {
        Intent newIntent = new Intent();
        newIntent.setClass(this, BlogActivity.class);
        startActivity(newIntent);
    }

    /**
     * Opens the news screen with the fixed "world" number and type and from set to 1, rather than
     * with any stock row.
     */
    private void openFinanceNews()
    {
        Intent newIntent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("stockNumber", "world");
        bundle.putString("stockName", getString(R.string.str_finance_news));
        bundle.putString("stockType", "world");
        bundle.putInt("from", 1);

        newIntent.putExtras(bundle);
        newIntent.setClass(this, StockNewsActivity.class);
        startActivity(newIntent);
    }

    /**
     * Opens a fixed pre-market page. When useInAppBrowser is set, it loads in WebViewActivity with
     * ads and the button bar turned off; otherwise it opens in the default browser app.
     */
    private void openFuturesPage()
    {
        if (StockConstants.useInAppBrowser == true)
        {
            Intent newIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://www.cnbc.com/pre-markets/");
            bundle.putString("company", "CNBC");
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", true);
            bundle.putBoolean("buttonLayoutVisibility", false);
            newIntent.putExtras(bundle);
            newIntent.setClass(this, WebViewActivity.class);
            startActivity(newIntent);
        }
        else
        {
            try
            {
                // makeMainSelectorActivity targets the default app in CATEGORY_APP_BROWSER, and
                // the data set on the intent asks that app to load the URL. If no app can be
                // started, the exception is ignored.
                Intent webIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                webIntent.setData(Uri.parse("https://www.cnbc.com/pre-markets/"));
                startActivity(webIntent);
            }
            catch (Exception e)
            {
            }
        }
    }

    private void openGoogleFinance(String stockType, String stockNumber)
    {
        // The quote path is number then type. For example, number "ABC" and type "INDEXXYZ" give
        // quote/ABC:INDEXXYZ.
        String tickerUrl = "https://www.google.com/finance/quote/" + stockNumber + ":" + stockType;

        // useInAppBrowser chooses between the in-app WebViewActivity and an external browser.
        if (StockConstants.useInAppBrowser == true)
        {
            Intent newIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url", tickerUrl);
            bundle.putString("company", "Google");
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", true);
            // Unlike the futures page, this view keeps its button bar visible.
            bundle.putBoolean("buttonLayoutVisibility", true);
            newIntent.putExtras(bundle);
            newIntent.setClass(this, WebViewActivity.class);
            startActivity(newIntent);
        }
        else
        {
            try
            {
                Intent webIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                webIntent.setData(Uri.parse(tickerUrl));
                startActivity(webIntent);
            }
            catch (Exception e)
            {
            }
        }
    }

    private void openStockIndices()
    {
        Intent newIntent = new Intent();
        newIntent.setClass(this, StockIndicesMainActivity.class);
        startActivity(newIntent);
    }

    private void openNewsWebsite()
    {
        Intent newIntent = new Intent();
        newIntent.setClass(this, StockWebSiteActivity.class);
        startActivity(newIntent);
    }

    /**
     * The new page is stored before anything is loaded, so both the store and currentPage point to
     * it.
     */
    private void switchPage(String nextPage)
    {
        int activeCount = stockDataStore.getStockCount(nextPage);
        stockDataStore.setCurrentPage(nextPage);
        currentPage = nextPage;

        // An empty page is cleared at once without a fetch. loadStockList removes the old page's
        // rows, and only the page buttons are refreshed, since the other buttons were never
        // disabled on this path.
        if (activeCount <= 0)
        {
            loadStockList();
            updatePageButtons();
        }
        else
        {
            // A page with stored rows shows them and fetches new quotes. finishUpdate later sets
            // the page buttons.
            beginRefresh();
        }
    }

    /**
     * Ends a fetch. It clears updating, re-enables the buttons, then disables the current page's
     * button again. Rows up to pageSize are reset to uiChange "0" before the redraw.
     */
    private void finishUpdate()
    {
        updating = false;
        updateCounter = 0;
        enableButtons();
        updatePageButtons();

        for (int index = 0; index < StockConstants.pageSize; index++)
        {
            if (index >= stockItems.size())
            {
                break;
            }

            Map<String, Object> itemMap = stockItems.get(index);
            itemMap.put("uiChange", "0");
        }

        if (stockAdapter != null)
        {
            stockAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the stored rows and, if there are any, locks the UI and requests quotes for every
     * row id.
     */
    private void reloadStocks()
    {
        int listPosition = 0;
        int recordCount = stockDataStore.getStockCount(currentPage);
        String tickers = "";

        // A page with no stored rows clears the list and unlocks the UI at once, which undoes any
        // beginUpdate the caller ran.
        if (recordCount <= 0)
        {
            loadStockList();
            finishUpdate();
            return;
        }

        updateCounter = 0;
        loadStockList();

        int validCount = stockItems != null ? stockItems.size() : 0;

        if (validCount == 0)
        {
            return;
        }

        beginUpdate();

        // The ids are joined with "|" and no trailing separator. For example, ids A, B and C give
        // "A|B|C".
        for (; listPosition < validCount; listPosition++)
        {
            Map<String, Object> itemMap = stockItems.get(listPosition);
            String stockId = (String) itemMap.get("tvStockId");
            tickers = tickers + stockId;

            if (listPosition < (validCount - 1))
            {
                tickers = tickers + "|";
            }
        }

        fetchQuotes(tickers, validCount);
    }

    public String getResourceString(int resId)
    {
        return getString(resId);
    }

    /**
     * Needs stockListView to be set first, because the dark branch styles it. onCreate finds the
     * list before calling this method.
     */
    public void applyTheme(int mode)
    {
        LinearLayout mainLayout = findViewById(R.id.llMain);
        LinearLayout titleLayout = findViewById(R.id.llHeadTitle);
        LinearLayout buttonLayout = findViewById(R.id.llButton);

        TextView titleTextView = findViewById(R.id.tvT00Title);

        // themeWhite is the light theme and any other value is dark. Only the dark branch changes
        // the list divider and selector, so the light theme keeps the list defaults.
        if (mode == StockConstants.themeWhite)
        {
            mainLayout.setBackgroundColor(Color.WHITE);
            titleLayout.setBackgroundResource(R.color.white_theme_title_background);
            buttonLayout.setBackgroundResource(R.color.button_bar_background);
            titleTextView.setTextColor(Color.WHITE);
        }
        else
        {
            mainLayout.setBackgroundColor(Color.BLACK);
            titleLayout.setBackgroundResource(R.color.black_theme_title_background);
            titleTextView.setTextColor(Color.WHITE);
            buttonLayout.setBackgroundResource(R.color.black_theme_bar_background);
            stockListView.setDivider(new ColorDrawable(Color.parseColor("#FFBDBDBD")));
            stockListView.setDividerHeight(2);
            stockListView.setSelector(R.drawable.listview_highlight_balck_theme);
        }
    }

    /**
     * Starts RateActivity only when the store reports that the prompt should show; otherwise it
     * does nothing.
     */
    public void openRateActivity()
    {
        if (stockDataStore != null && stockDataStore.shouldShowRatePrompt() == true)
        {
            Intent newIntent = new Intent();
            newIntent.setClass(this, RateActivity.class);
            startActivity(newIntent);
        }
    }

    /**
     * Raises reminderCount to the limit before anything else, so later fetches in this activity do
     * not show the reminder again. The store is updated and RemindingActivity opened only when the
     * store exists.
     */
    public void openReminder()
    {
        reminderCount = reminderLimit;

        if (stockDataStore != null)
        {
            stockDataStore.setReminderCount(reminderLimit);
            Intent newIntent = new Intent();
            newIntent.setClass(this, RemindingActivity.class);
            startActivity(newIntent);
        }
    }

    /**
     * Only records the chosen theme in themeMode. Nothing here redraws the screen or calls
     * applyTheme.
     */
    public RadioGroup.OnCheckedChangeListener themeChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            switch (checkedId)
            {
                case R.id.rbWhiteBlack:
                    themeMode = StockConstants.themeBlack;
                    break;
                case R.id.rbWhiteTheme:
                    themeMode = StockConstants.themeWhite;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records 0 for the system language or 1 for English in languageOption only. It is not stored
     * or applied here.
     */
    public RadioGroup.OnCheckedChangeListener languageChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            switch (checkedId)
            {
                case R.id.rbSysLanguage:
                    languageOption = 0;
                    break;
                case R.id.rbUsEnglish:
                    languageOption = 1;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Refresh locks the UI and fetches. The edit and page buttons save the rows first, so the
     * current quotes are stored before the editor opens or the page changes.
     */
    @Override
    /**
     * Handle user clicking on main menu or toolbar buttons
     */
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnGetStockInfo)
        {
            beginUpdate();
            reloadStocks();
        }
        else if (v.getId() == R.id.btnPortfolios)
        {
            openPortfolios();
        }
        else if (v.getId() == R.id.btnEditStock)
        {
            saveStockList();
            openStockEditor();
        }
        else if (v.getId() == R.id.btnPage1)
        {
            saveStockList();
            switchPage("1");
        }
        else if (v.getId() == R.id.btnPage2)
        {
            saveStockList();
            switchPage("2");
        }
        else if (v.getId() == R.id.btnPage3)
        {
            saveStockList();
            switchPage("3");
        }
        else if (v.getId() == R.id.btnMainSetting)
        {
            showSettingsMenu(v);
        }
    }

    /**
     * The order matters. The buttons and store come first; the list view must exist before
     * applyTheme; the adapter must exist before reloadStocks starts the first fetch.
     */
    @Override
    /**
     * Initialize activity state and shared UI pieces
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
            }
        });

        finishedFlag = false;
        firstLoad = true;
        // Created before reloadStocks, because the first fetch passes this handler to the worker
        // thread.
        uiHandler = new QuoteHandler();

        refreshButton = findViewById(R.id.btnGetStockInfo);
        refreshButton.setOnClickListener(this);

        editButton = findViewById(R.id.btnEditStock);
        editButton.setOnClickListener(this);

        portfoliosButton = findViewById(R.id.btnPortfolios);
        portfoliosButton.setOnClickListener(this);

        settingsButton = findViewById(R.id.btnMainSetting);
        settingsButton.setOnClickListener(this);

        page1Button = findViewById(R.id.btnPage1);
        page1Button.setOnClickListener(this);

        page2Button = findViewById(R.id.btnPage2);
        page2Button.setOnClickListener(this);

        page3Button = findViewById(R.id.btnPage3);
        page3Button.setOnClickListener(this);

        // The store must exist before the theme, page and adapter setup below, which all read from
        // it.
        stockDataStore = new RatePromptManager(this);
        reminderCount = stockDataStore.getReminderCount();
        themeMode = stockDataStore.getThemeMode();
        currentPage = stockDataStore.getCurrentPage();
        stockListView = findViewById(R.id.stockList);
        languageOption = stockDataStore.getLanguageOption();
        savedListOrder = stockDataStore.getListOrder();

        TextView pageTitle = findViewById(R.id.tvT00Title);
        pageTitle.setText(R.string.app_name);

        applyTheme(themeMode);
        initStockAdapter();
        setupItemClicks();
        reloadStocks();

        if (adsEnabled == true)
        {
            adManager = new AdManager(this);
            adManager.load();
        }
    }

    /**
     * Dismisses any open progress dialog, saves the current page's rows, and empties the shared
     * list.
     */
    @Override
    /**
     * Release resources before destroy
     */
    public void onDestroy()
    {
        if (adsEnabled == true)
        {
            adManager.destroy();
        }

        super.onDestroy();
        dismissProgress();

        saveStockList();
        stockItems.clear();

    }

    @Override
    /**
     * Pause background work while leaving UI
     */
    public void onPause()
    {
        if (adsEnabled == true)
        {
            adManager.pause();
        }

        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        handleBackPress();
    }

    /**
     * Only a successful return from the editor (request code 101) reloads the page, because the
     * stored list may have changed there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == Activity.RESULT_OK)
        {
            reloadStocks();
        }
    }

    @Override
    /**
     * Resume the ad manager when activity returns
     */
    public void onResume()
    {
        super.onResume();

        if (adsEnabled == true)
        {
            adManager.resume();
        }
    }

    /**
     * Bound to the main looper, so every message from PriceUpdateThread is handled on the UI
     * thread, where the views and stockItems may be changed.
     */
    public class QuoteHandler extends Handler
    {
        public QuoteHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Message 1 carries the quote bundle. It is merged and treated as a finished
                // fetch.
                case 1:
                    Bundle bundle = msg.getData();
                    applyQuoteData(bundle, true, true);
                    break;
                // These codes end the fetch without data. Code 3 shows the streaming-error message
                // and the others show the network-error message.
                case 3:
                case 5:
                case 101:
                case 103:
                    dismissProgress();
                    finishUpdate();

                    if (msg.what == 3)
                    {
                        showMessage(getResourceString(R.string.str_network_data_streaming_error));
                    }
                    else
                    {
                        showMessage(getResourceString(R.string.str_netwrok_error));
                    }
                    break;
                // Message 8 ends the fetch and closes the dialog without merging anything, so the
                // rows keep the values loaded from storage.
                case 8:
                    onFetchDone();
                    finishUpdate();
                    dismissProgress();
                    break;
                default:
                    break;
            }
        }
    }
}
