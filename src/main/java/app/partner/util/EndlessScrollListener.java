/*
 * Scroll listener that asks its subclass for another page once the end of a list holding at least
 * ten items comes into view.
 */
package app.partner.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public LinearLayoutManager layoutManager;

    public abstract boolean isLoading();

    public abstract void onLoadMore();

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int visibleItemCount = this.layoutManager.getChildCount();
        int totalItemCount = this.layoutManager.getItemCount();
        int firstVisibleItem = this.layoutManager.findFirstVisibleItemPosition();
        // For example, with 20 items, the first visible at position 16 and 4 on screen, 16 + 4 =
        // 20 starts a load. Because this runs on every scroll step, isLoading must return true
        // while a load is pending. A position of -1 (nothing laid out) never loads.
        if (!isLoading() && visibleItemCount + firstVisibleItem >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= 10) {
            onLoadMore();
        }
    }
}
