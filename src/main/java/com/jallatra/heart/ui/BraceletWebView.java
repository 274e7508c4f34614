package com.jallatra.heart.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;

/**
 * The chart of the Home tabs: a WebView showing the bar/line chart page of the assets
 * (chart/chart.html). loadData hands the page one series set; a call made before the page has
 * loaded is kept and run once it has. The page's day/week/month/year buttons come back through
 * selectPeriod, which sends the period type (1048634) to the Home screen and its tabs.
 */
public class BraceletWebView extends WebView {

    public enum WebViewDataType {
        WEBVIEW_SPORT, WEBVIEW_SLEEP_DAY, WEBVIEW_SLEEP_OTHER, WEBVIEW_HEART
    }

    public static final String CHART_PAGE = "file:///android_asset/chart/chart.html";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean pageLoaded = false;
    private String pendingScript;
    private String chartScript;
    private WebViewDataType dataType;
    private String xPoints;
    private String[] yPoints;

    public BraceletWebView(Context context) {
        super(context);
        init();
    }

    public BraceletWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        addJavascriptInterface(new ChartBridge(), "Bracelet");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoaded = true;
                if (pendingScript != null) {
                    String script = pendingScript;
                    pendingScript = null;
                    loadUrl(script);
                }
            }
        });
        loadUrl(CHART_PAGE);
    }

    /**
     * Draws one chart. xPoints and each of yPoints are JS array literals; name is the series name
     * (for the heart chart the HeartType ordinal), unit the value unit and suffix what follows each
     * x label.
     */
    public void loadData(WebViewDataType type, String xPoints, String[] yPoints, String name, String unit, String suffix) {
        this.dataType = type;
        this.xPoints = xPoints;
        this.yPoints = yPoints;
        StringBuilder y = new StringBuilder("[");
        for (int i = 0; yPoints != null && i < yPoints.length; i++) {
            if (i > 0) {
                y.append(',');
            }
            y.append(isBlank(yPoints[i]) ? "[]" : yPoints[i]);
        }
        y.append(']');
        chartScript = "javascript:showChart('" + type + "'," + (isBlank(xPoints) ? "[]" : xPoints) + "," + y
                + ",'" + quote(name) + "','" + quote(unit) + "','" + quote(suffix) + "')";
        if (pageLoaded) {
            loadUrl(chartScript);
        } else {
            pendingScript = chartScript;
        }
    }

    /** A period button of the page was tapped: TAG_DATE_DAY, TAG_DATE_WEEK, TAG_DATE_MONTH or TAG_DATE_YEAR. */
    public void selectPeriod(String dateType) {
        if (!"TAG_DATE_DAY".equals(dateType) && !"TAG_DATE_WEEK".equals(dateType)
                && !"TAG_DATE_MONTH".equals(dateType) && !"TAG_DATE_YEAR".equals(dateType)) {
            return;
        }
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048634, dateType));
    }

    /** The script of the last loadData call (run on the page, or waiting for it). */
    public String getChartScript() {
        return chartScript;
    }

    public WebViewDataType getDataType() {
        return dataType;
    }

    public String getXPoints() {
        return xPoints;
    }

    public String[] getYPoints() {
        return yPoints;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String quote(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'");
    }

    /** Called by the page's scripts, on a binder thread. */
    private class ChartBridge {
        @JavascriptInterface
        public void onPeriodSelected(final String dateType) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    selectPeriod(dateType);
                }
            });
        }
    }
}
