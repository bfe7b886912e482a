/*
 * Download button that turns a task's status into a style, a label, an enabled flag and a tag
 * under R.id.initial_flag, and while a download runs paints the completed fraction behind its
 * text. setTaskInfo resets the tag and the animation flag, then picks the values in one switch.
 * Some branches ask AppManager's store and installed list about the package and check the
 * downloaded file on disk, and all values are applied together at the end. The style and label in
 * effect at the first call are kept as fallbacks for later calls. onMeasure supplies the sizes
 * drawFill uses.
 */
package com.solravia.app.market.widget.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.solravia.app.market.R;
import com.solravia.app.market.http.request.model.App;
import com.solravia.app.market.os.AppContext;
import com.solravia.app.market.os.AppManager;
import com.solravia.app.market.util.DensityUtils;
import com.solravia.app.market.widget.RoundRectButton;
import com.solravia.library.TransferState;
import com.solravia.library.downloads.DownloadTask;
import com.solravia.library.downloads.interfaces.DownloadItemView;

import java.io.File;
import java.util.Locale;

public class DownloadStatusBtn extends RoundRectButton implements DownloadItemView {

    private Context context;
    /**
     * Sentinel meaning setTaskInfo has not run yet; the first call replaces it with baseStyle and
     * nothing sets it back.
     */
    private int lastStyle = Integer.MIN_VALUE;
    /**
     * Fallback label, taken from the button's text on the first setTaskInfo call, or "安装" when
     * that text is empty.
     */
    private CharSequence label = "";

    /**
     * Half a dp in pixels, computed once for the class; the fill is inset by this on every side.
     */
    private static final int borderWidth = DensityUtils.dpToPx(AppContext.getContext(), 0.5f);
    private int measuredWidth;
    private int measuredHeight;
    private int innerWidth;
    private int innerHeight;
    /**
     * Raw task.progress, used as the fill's width factor: 0.25 colors a quarter of innerWidth.
     */
    private float progressFraction;
    /**
     * Color resource for the fill, from the first attribute of the DownloadStatusBtn styleable,
     * defaulting to colorProgressBlue.
     */
    private int progressColorId;

    private Bitmap fillBitmap;
    /**
     * Set only for statuses 192 and 197; while it is false drawFill draws nothing.
     */
    private boolean animating;

    private Paint fillPaint;
    private RectF bounds;

    public DownloadStatusBtn(Context context) {
        this(context, null);
    }

    public DownloadStatusBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadStatusBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DownloadStatusBtn);
        progressColorId = ta.getResourceId(0, R.color.colorProgressBlue);
        // The TypedArray is recycled once its single value is read.
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredHeight = super.getMeasuredHeight();
        measuredWidth = super.getMeasuredWidth();

        // Inner size excludes the border on both sides: a 200 px wide view with a 1 px border
        // gives innerWidth 198.
        innerWidth = measuredWidth - borderWidth * 2;
        innerHeight = measuredHeight - borderWidth * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill first, then super.onDraw, so the label text is painted over the progress fill.
        drawFill(canvas);
        super.onDraw(canvas);
    }

    // Paints the downloaded fraction of the button as a rounded background fill
    private void drawFill(Canvas canvas) {
        if (!animating) return;
        if (fillPaint == null) {
            fillPaint = new Paint();
        }
        if (fillBitmap == null || fillBitmap.getWidth() != innerWidth || fillBitmap.getHeight() != innerHeight) {
            // The bounds and the bitmap follow the inner size: made again only when it changes,
            // and the bitmap is cleared on the frames between.
            bounds = new RectF(borderWidth, borderWidth, measuredWidth - borderWidth, measuredHeight - borderWidth);
            fillBitmap = Bitmap.createBitmap(innerWidth, innerHeight, Bitmap.Config.ARGB_8888);
        } else {
            fillBitmap.eraseColor(Color.TRANSPARENT);
        }

        BitmapShader shader = new BitmapShader(fillBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Canvas shaderCanvas = new Canvas(fillBitmap);
        shaderCanvas.save();
        // Colors only the left part of the bitmap: with innerWidth 198 and progressFraction 0.5
        // the strip is 99 px wide, and the rest stays transparent.
        shaderCanvas.clipRect(0, 0, (float)innerWidth * progressFraction, (float)innerHeight);
        shaderCanvas.drawColor(ContextCompat.getColor(context, progressColorId));
        shaderCanvas.restore();

        fillPaint.setShader(shader);
        // radius comes from RoundRectButton, so the fill uses the button's corner radius.
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);
    }

    @Override
    public void setTaskInfo(DownloadTask task) {
        int targetStyle;
        CharSequence labelItem;
        boolean enabled = true;
        // First call only: captures baseStyle and the current text as the fallbacks for the
        // waiting, fallback and default branches.
        if (lastStyle == Integer.MIN_VALUE) {
            lastStyle = baseStyle;
            labelItem = TextUtils.isEmpty(super.getText()) ? "安装" :  super.getText();
            label = labelItem;
        }
        targetStyle = baseStyle;
        labelItem = label;

        // The tag is reset to 1 on every call, before the null check, and branches below may
        // overwrite it with 2, 4, 8 or 16.
        super.setTag(R.id.initial_flag, 1);

        // With no task the fallback style and label are shown; the enabled state and the fill
        // fields are left as they were.
        if (task == null) {
            super.setStyle(targetStyle);
            super.setText(labelItem);
            return;
        }

        // progress is a percentage for the label, so 0.4567 becomes 45.67, while progressFraction
        // keeps the raw value for drawing.
        double progress = task.progress * 100;
        progressFraction = task.progress;
        // Cleared on every call, so the fill stops as soon as the status leaves 192 or 197.
        animating = false;

        switch (task.status) {
            // Statuses 0 and 190 keep the first-call style and show the waiting label.
            case 0:
            case 190:
                targetStyle = lastStyle;
                labelItem = "等待中";
                break;

            case 600:
                targetStyle = baseStyle;
                labelItem = "检测中";
                // The 600 and 601 branches are the only ones that disable the button; every other
                // path leaves enabled true.
                enabled = false;
                break;

            case 200:
            case 603:
                App app = AppManager.getInstance(getContext()).getStore()
                        .getApp( task.packageName);

                // A store entry with a higher versionCode than the task wins over every install
                // check below and gives the upgrade label with tag 2.
                if (app != null && app.versionCode > task.versionCode) {
                    targetStyle = 5;
                    labelItem = "升级";
                    super.setTag(R.id.initial_flag, 2);
                } else {
                    // Otherwise the installed state decides. Nothing installed and the file on
                    // disk gives install with tag 8; nothing installed and no file falls back to
                    // the first-call label and style. An installed version older than the task
                    // gives install if the file exists, else upgrade. An equal or newer installed
                    // version gives open with tag 16.
                    TransferState state = AppManager.getInstance(getContext()).getApp(task.packageName);
                    if (state == null) {
                        if (!TextUtils.isEmpty(task.filePath) && new File(task.filePath).exists()) {
                            targetStyle = 5;
                            labelItem = "安装";
                            super.setTag(R.id.initial_flag, 8);
                        } else {
                            labelItem = label;
                            targetStyle = lastStyle;
                        }
                    } else {
                        if (task.versionCode > state.versionCode) {
                            //增加校验已下载文件是否存在
                            if (!TextUtils.isEmpty(task.filePath) && new File(task.filePath).exists()) {
                                targetStyle = 5;
                                labelItem = "安装";
                                super.setTag(R.id.initial_flag, 8);
                            }else {
                                targetStyle = 5;
                                labelItem = "升级";
                                super.setTag(R.id.initial_flag, 2);
                            }
                        }else {
                            labelItem = "打开";
                            super.setTag(R.id.initial_flag, 16);
                            targetStyle = 5;
                        }
                    }
                }

                break;

            case 601:
                targetStyle = baseStyle;
                labelItem = "安装中";
                enabled = false;
                break;

            case 192:
            case 197:
                animating = true;
                // Locale.CHINA fixes the decimal separator as a point, so task progress 0.4567
                // shows as "45.67%".
                String progressText = String.format(Locale.CHINA, "%.2f", progress) + "%";
                labelItem = progressText;

                // Maps the first-call style to the running style: 1 or 5 go to 2, 3 goes to 4, and
                // any other style goes to baseStyle.
                if (lastStyle == 1 || lastStyle == 5) {
                    targetStyle = 2;
                } else if (lastStyle == 3) {
                    targetStyle = 4;
                } else {
                    targetStyle = baseStyle;
                }
                labelItem = progressText;
                // Queues a redraw so drawFill paints the new fraction; postInvalidate may be
                // called from a thread other than the UI thread.
                super.postInvalidate();
                break;

            case 193:
                targetStyle = 5;
                labelItem = "继续";
                break;

            case 194:
                targetStyle = baseStyle;
                labelItem = "重试";
                super.setTag(R.id.initial_flag, 4);
                break;

            case 196:
                targetStyle = baseStyle;
                labelItem = "直接下载";
                break;

            case 602:
                // Checks the store first: a store entry gives upgrade. Otherwise an installed app
                // gives open, and no installed app falls back to the first-call label and style.
                if (AppManager.getInstance(getContext()).getStore().containsApp(task.packageName)) {
                    targetStyle = 5;
                    labelItem = "升级";
                    enabled = true;
                    super.setTag(R.id.initial_flag, 2);
                }else {
                    if (AppManager.getInstance(getContext()).getApp(task.packageName) == null) {
                        labelItem = label;
                        targetStyle = lastStyle;
                    }else {
                        labelItem = "打开";
                        super.setTag(R.id.initial_flag, 16);
                        targetStyle = 5;
                    }
                    enabled = true;
                }
                break;

            // Returns before setStyle, setText and setEnabled, so the button keeps its previous
            // look, but the tag reset to 1, the new progressFraction and the cleared animating
            // flag above still take effect.
            case 490:
                return;

            default:
                // Any other status uses baseStyle with the fallback label.
                targetStyle = baseStyle;
                break;
        }

        // All three values are applied together, once per call, after the switch.
        super.setStyle(targetStyle);
        super.setText(labelItem);
        super.setEnabled(enabled);
    }

    @Override
    public void setProgress(float progress) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setSizeText(String sizeText) {

    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void setLeftTime(String time) {

    }

    /**
     * Stops the fill and zeroes the fraction without requesting a redraw, so the change shows on
     * the view's next draw.
     */
    public void reset() {
        animating = false;
        progressFraction = 0;
    }

}
