/*
 * Draws a horizontal divider drawable under each visible RecyclerView child, spanning the list's
 * width inside its left and right padding.
 */
package app.partner.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selrezo.partner.R;

/*Class To add Line Divider Between Recyclerview Items*/
public class LineDividerDecoration extends RecyclerView.ItemDecoration {

    public Drawable divider;

    public LineDividerDecoration(Resources resources){
        divider = resources.getDrawable(R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

            // The divider starts just below the child's bottom margin: for a child ending at 200
            // with an 8px bottom margin and a 2px-high drawable, the bounds run from 208 to 210.
            // No space is reserved through getItemOffsets, so it is painted over whatever lies
            // beneath.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
