// Stands in for WiEngine's page control: a window-sized row of pages with the current page
// centred. A horizontal drag moves one page (onPageChanged); a tap on a page makes it current
// and reports it (onPageClicked).
package com.wiyun.engine.nodes;

import com.wiyun.engine.types.WYSize;
import com.wiyun.engine.utils.ResolutionIndependent;

import java.util.ArrayList;

public class PageControl extends Node {
    public interface IPageControlCallback {
        void onPageChanged(int oldPage, int newPage);

        void onPageClicked(int oldPage, int newPage);
    }

    private final ArrayList<Node> pages = new ArrayList<>();
    private float spacing;
    private int current;
    private IPageControlCallback callback;
    private float downX;

    private PageControl() {
        WYSize size = Director.getInstance().getWindowSize();
        setContentSize(size.width, size.height);
        setRelativeAnchorPoint(false);
    }

    public static PageControl make() {
        return new PageControl();
    }

    public void setPageSpacing(float spacing) {
        this.spacing = spacing;
        layout();
    }

    public void addPage(Node page) {
        pages.add(page);
        addChild(page);
        layout();
    }

    public void setInitialPage(int page) {
        current = page;
        layout();
    }

    public void setCallback(IPageControlCallback callback) {
        this.callback = callback;
    }

    private void layout() {
        float step = 0;
        for (Node page : pages) {
            step = Math.max(step, page.getWidth());
        }
        step += spacing;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setPosition(getWidth() / 2 + (i - current) * step, getHeight() / 2);
        }
    }

    @Override
    boolean touchDown(float x, float y) {
        downX = x;
        return hit(x, y);
    }

    @Override
    void touchUp(float x, float y) {
        int old = current;
        if (Math.abs(x - downX) > ResolutionIndependent.resolveDp(20)) {
            int page = Math.max(0, Math.min(pages.size() - 1, current + (x < downX ? 1 : -1)));
            if (page != old) {
                setInitialPage(page);
                if (callback != null) {
                    callback.onPageChanged(old, page);
                }
            }
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).hit(x, y)) {
                if (i != old) {
                    setInitialPage(i);
                    if (callback != null) {
                        callback.onPageChanged(old, i);
                    }
                }
                if (callback != null) {
                    callback.onPageClicked(old, i);
                }
                return;
            }
        }
    }
}
