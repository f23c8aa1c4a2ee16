/*
 * Nine-dot pattern entry view that lays out nine child nodes in a 3×3 square grid, follows a
 * finger across them, draws the connecting path and reports the touched node numbers as a digit
 * string through PatternCallback when the finger lifts. Construction reads XML attributes, then
 * set_theme overwrites drawables, sizes and line colour from the theme package stored in
 * AppComponents.appDatabase, and only after that are the nodes created, because each Node takes
 * its background from normalDrawable when built. onTouchEvent fills and clears selectedNodes, and
 * onDraw renders it. findNodeAt and getNodeBetween turn touch points into nodes.
 */
package com.cyrovio.cm.lib.Lock;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.cyrovio.cm.R;
import com.cyrovio.cm.data.AppComponents;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends ViewGroup {

    /**
     * Last touch position in this view's coordinates; onDraw ends the trailing line here.
     */
    private float lastX;
    private float lastY;
    /**
     * When true, jumping over a node in a straight row, column or diagonal also selects the
     * skipped node.
     */
    private boolean autoLinkEnabled;
    private boolean vibrateEnabled;
    private float nodeSize;
    /**
     * Extra distance on every side of a node's bounds that still counts as touching it.
     */
    private float hitSlop;
    private float padding;
    private float spacing;
    private float lineWidth;
    private int lineColor;
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    /**
     * Nodes in the order they were touched; it is emptied on finger-up or cancel.
     */
    private List<Node> selectedNodes;
    private PatternCallback callBack;
    private Paint linePaint;
    /**
     * Reused for each reported pattern and cleared before every use.
     */
    private StringBuilder patternBuilder;
    private int nodeAnimationId;
    /**
     * Public switch; when false, selection still works but no lines are drawn.
     */
    public Boolean showPath = true;

    /**
     * Each of the four constructors creates the selection list and builder and then runs initAttrs
     * with whatever attributes and style it received.
     */
    public PatternLockView(Context context) {
        super(context);
        selectedNodes = new ArrayList<Node>();
        patternBuilder = new StringBuilder();
        initAttrs(context, null, 0, 0);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedNodes = new ArrayList<Node>();
        patternBuilder = new StringBuilder();
        initAttrs(context, attrs, 0, 0);
    }

    public PatternLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedNodes = new ArrayList<Node>();
        patternBuilder = new StringBuilder();
        initAttrs(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PatternLockView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        selectedNodes = new ArrayList<Node>();
        patternBuilder = new StringBuilder();
        initAttrs(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the offered size for AT_MOST and EXACTLY and 0 for UNSPECIFIED, so the view claims
     * all the space it is allowed.
     */
    private static int measureSize(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY)
        {
            result = specSize;
        }

        return result;
    }

    /**
     * Scans children in index order and returns the first whose bounds, widened by hitSlop,
     * contain the point; left and top edges are inclusive, right and bottom exclusive; null if
     * none.
     */
    private Node findNodeAt(float x, float y) {
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            Node child = (Node) getChildAt(i);

            if (x >= child.getLeft() - hitSlop && x < child.getRight() + hitSlop && y >= child.getTop() - hitSlop && y < child.getBottom() + hitSlop) {
                return child;
            }
        }

        return null;
    }

    /**
     * Returns the node lying exactly midway between two nodes on the 3×3 grid, or null when there
     * is none, such as for adjacent nodes or for 1 and 6. Arguments are swapped so that a holds
     * the lower number.
     */
    private Node getNodeBetween(Node a, Node b) {
        if (a.getIndex() > b.getIndex()) {
            Node temp = a;
            a = b;
            b = temp;
        }

        int mid = -1;

        // node numbers start at 1, child indices at 0
        if (a.getIndex() % 3 == 1 && b.getIndex() - a.getIndex() == 2) {
            // Same row, first to third column: for 4 and 6, mid = 4, which is child 4, node 5.
            mid = a.getIndex();
        } else if (a.getIndex() <= 3 && b.getIndex() - a.getIndex() == 6) {
            // Same column, top to bottom row: for 2 and 8, mid = 2 + 2 = 4, which is node 5; for 1
            // and 7, mid = 3, which is node 4.
            mid = a.getIndex() + 2;
        } else if ((a.getIndex() == 1 && b.getIndex() == 9) || (a.getIndex() == 3 && b.getIndex() == 7)) {
            // Both diagonals pass through the centre, child 4 (node 5).
            mid = 4;
        }

        return mid != -1 ? (Node) getChildAt(mid) : null;
    }

    /**
     * Loads attribute defaults (zero sizes, transparent line), then lets set_theme replace
     * drawables, node size, line width, padding, spacing and line colour; hitSlop, animation and
     * auto-link come only from attributes.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray attrArray = context
                .obtainStyledAttributes(attrs, R.styleable.PatternLockView, defStyleAttr, defStyleRes);


        normalDrawable = attrArray.getDrawable(R.styleable.PatternLockView_plv_nodeSrc);
        selectedDrawable = attrArray.getDrawable(R.styleable.PatternLockView_plv_nodeOnSrc);
        nodeSize = attrArray.getDimension(R.styleable.PatternLockView_plv_nodeSize, 0);
        hitSlop = attrArray.getDimension(R.styleable.PatternLockView_plv_nodeAreaExpand, 0);
        nodeAnimationId = attrArray.getResourceId(R.styleable.PatternLockView_plv_nodeOnAnim, 0);
        lineColor = attrArray.getColor(R.styleable.PatternLockView_plv_lineColor,
                Color.argb(0, 0, 0, 0));
        lineWidth = attrArray.getDimension(R.styleable.PatternLockView_plv_lineWidth, 0);
        padding = attrArray.getDimension(R.styleable.PatternLockView_plv_padding, 0);
        spacing = attrArray.getDimension(R.styleable.PatternLockView_plv_spacing, 0);
        autoLinkEnabled = attrArray.getBoolean(R.styleable.PatternLockView_plv_autoLink, false);
        vibrateEnabled = attrArray.getBoolean(R.styleable.PatternLockView_plv_enableVibrate, false);

        attrArray.recycle();
        // Must run before the nodes are added so that each Node picks up the themed normalDrawable
        // in its constructor.
        set_theme(context);


        // setup line paint
        linePaint = new Paint(Paint.DITHER_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);

        // add nodes
        for (int i = 0; i < 9; i++) {
            Node node = new Node(getContext(), i + 1);
            addView(node);
        }

        // A ViewGroup skips onDraw by default; without this the path lines would not appear.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i < selectedNodes.size(); i++) {
            Node prev = selectedNodes.get(i - 1);
            Node current = selectedNodes.get(i);
            if (showPath) {
                canvas.drawLine(prev.getCenterX(), prev.getCenterY(), current.getCenterX(), current.getCenterY(), linePaint);
            }
        }

        // Trailing segment from the newest node to the finger, so the path follows the touch
        // between nodes.
        if (selectedNodes.size() > 0) {
            Node current = selectedNodes.get(selectedNodes.size() - 1);
            if (showPath) {
                canvas.drawLine(current.getCenterX(), current.getCenterY(), lastX, lastY, linePaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            if (nodeSize > 0) // all margins will be equal
            {
                // (r - l) / 3 is integer division before conversion, so a 301-pixel width gives
                // cells of 100 and the spare pixel is dropped.
                float distance = (r - l) / 3;

                for (int i = 0; i < 9; i++) {
                    Node child = (Node) getChildAt(i);

                    int row = i / 3;
                    int col = i % 3;

                    // With width 300 and nodeSize 60, the cell is 100 and the offset is 20, so
                    // node 8 (row 2, col 1) gets left 120, top 220, right 180, bottom 280.
                    int left = (int) (col * distance + (distance - nodeSize) / 2.0f);
                    int top = (int) (row * distance + (distance - nodeSize) / 2.0f);
                    int right = (int) (left + nodeSize);
                    int bottom = (int) (top + nodeSize);

                    child.layout(left, top, right, bottom);
                }
            } else // margins are specified
            {
                // With width 300, padding 10 and spacing 20, 240 remains, giving nodes 80 wide;
                // column 2 starts at 10 + 2 × 100 = 210 and ends at 290, leaving 10 of padding.
                float width = (r - l) - 2 * padding - 2 * spacing;
                float distance = width / 3;

                for (int i = 0; i < 9; i++) {
                    Node child = (Node) getChildAt(i);

                    int row = i / 3;
                    int col = i % 3;

                    int left = (int) (padding + col * (distance + spacing));
                    int top = (int) (padding + row * (distance + spacing));
                    int right = (int) (left + distance);
                    int bottom = (int) (top + distance);

                    child.layout(left, top, right, bottom);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is taken from the width spec, so the view is always square and onLayout's row
        // spacing matches its column spacing.
        int side = measureSize(widthMeasureSpec);
        setMeasuredDimension(side, side);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            // Down and move are handled alike, so the first press can already select a node.
            case MotionEvent.ACTION_MOVE:
                lastX = event.getX();
                lastY = event.getY();

                Node current = findNodeAt(lastX, lastY);
                // Already active nodes are ignored, so no node appears twice in one pattern.
                if (current != null && !current.isActive()) {
                    if (selectedNodes.size() > 0 && autoLinkEnabled) // find
                    // node
                    // in
                    // between
                    {
                        Node previous = selectedNodes.get(selectedNodes.size() - 1);
                        Node between = getNodeBetween(previous, current);

                        // auto-link only if the node in between is not already
                        // active
                        if (between != null && !between.isActive()) {
                            // The skipped node is added before the touched one, so dragging 1 to 3
                            // yields 1, 2, 3.
                            between.updateState(true, true);
                            selectedNodes.add(between);
                        }
                    }

                    current.updateState(true, false);
                    selectedNodes.add(current);
                }

                // No redraw happens while the finger moves before any node is selected, since
                // nothing would be drawn.
                if (selectedNodes.size() > 0) {
                    invalidate();
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (selectedNodes.size() > 0) {
                    // A cancelled gesture is cleared below but not reported.
                    if (callBack != null && action == MotionEvent.ACTION_UP) {
                        // The pattern is the node numbers in touch order, for example "1235".
                        patternBuilder.setLength(0);

                        for (Node node : selectedNodes) {
                            patternBuilder.append(node.getIndex());
                        }

                        callBack.onPatternDetected(patternBuilder.toString());
                    }

                    // Every node is reset, not only the selected ones, and updateState does
                    // nothing for nodes already inactive.
                    selectedNodes.clear();

                    for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
                        Node child = (Node) getChildAt(i);
                        child.updateState(false, false);
                    }

                    invalidate();
                }

                break;
        }

        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public void setCallBack(PatternCallback callBack) {
        this.callBack = callBack;
    }



    /**
     * Builds resource names from the stored theme id, such as "pattern" + id + "_0" for the normal
     * drawable, and reads them from the stored theme package.
     */
    public void set_theme(Context context){
        String themeid=AppComponents.appDatabase.getThemeName();
        String themepackage=AppComponents.appDatabase.getThemePkg();
        Resources themeres;
        try {
            // Throws NameNotFoundException when the stored theme package cannot be found, which
            // sends control to the fallback.
            themeres=context.getPackageManager().getResourcesForApplication(themepackage);
            normalDrawable= AppComponents.deviceUtils.getDrawableByName(themeres, themepackage, "pattern" + themeid + "_0");
            selectedDrawable= AppComponents.deviceUtils.getDrawableByName(themeres, themepackage, "pattern" + themeid + "_1");
            nodeSize = ResourceHelper.getDimension("pattern"+themeid+"_nodesize",themepackage,context);
            lineWidth =  ResourceHelper.getDimension("pattern"+themeid+"_lineWidth",themepackage,context);
            padding =  ResourceHelper.getDimension("pattern"+themeid+"_padding",themepackage,context);
            spacing =  ResourceHelper.getDimension("pattern"+themeid+"_spacing",themepackage,context);
            lineColor = Color.parseColor(ResourceHelper.getString("pattern"+themeid+"_lineColor", themepackage,context));


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            themeres=getResources();
            AppComponents.appDatabase.setThemePkg("com.cyrovio.cm");
            AppComponents.appDatabase.setThemeName("0");
            themeid=AppComponents.appDatabase.getThemeName();
            themepackage=AppComponents.appDatabase.getThemePkg();
            normalDrawable= AppComponents.deviceUtils.getDrawableByName(themeres, themepackage, "pattern" + themeid + "_0");
            selectedDrawable= AppComponents.deviceUtils.getDrawableByName(themeres, themepackage, "pattern" + themeid + "_1");
            nodeSize = ResourceHelper.getDimension("pattern"+themeid+"_nodesize",themepackage,context);
            lineWidth =  ResourceHelper.getDimension("pattern"+themeid+"_lineWidth",themepackage,context);
            padding =  ResourceHelper.getDimension("pattern"+themeid+"_padding",themepackage,context);
            spacing =  ResourceHelper.getDimension("pattern"+themeid+"_spacing",themepackage,context);
            lineColor = Color.parseColor(ResourceHelper.getString("pattern"+themeid+"_lineColor", themepackage,context));
        }
    }

    public interface PatternCallback {
        void onPatternDetected(String pattern);
    }

    /**
     * This is an inner, non-static class so that it can read the outer view's drawables and
     * animation id.
     */
    private class Node extends View {
        private int index;
        private boolean selected = false;

        /**
         * Starts with the normal drawable; the outer view's current normalDrawable is read when
         * the node is built.
         */
        public Node(Context context, int index) {
            super(context);
            this.index = index;
            setBackgroundDrawable(normalDrawable);

        }

        /**
         * Integer midpoint of the laid-out bounds in parent coordinates, used as the end point of
         * path lines.
         */
        public int getCenterX() {
            return (getLeft() + getRight()) / 2;
        }

        /**
         * Acts only when the state changes. The background switches only if a selected drawable
         * exists, and the animation starts on select and is cleared on deselect only if an
         * animation id is set.
         */
        public void updateState(boolean selected, boolean autoLinking) {
            if (this.selected != selected) {
                this.selected = selected;
                if (selectedDrawable != null){
                    setBackgroundDrawable(
                    selected ? selectedDrawable : normalDrawable);
                }
                if (nodeAnimationId != 0) {
                    if (selected) {
                        startAnimation(AnimationUtils.loadAnimation(getContext(), nodeAnimationId));
                    } else {
                        clearAnimation();
                    }
                }
            }
        }

        public int getCenterY() {
            return (getTop() + getBottom()) / 2;
        }

        public int getIndex() {
            return index;
        }

        public boolean isActive() {
            return selected;
        }
    }
}
