/*
 * Keeps the activity's next button label in step with the pager by comparing the reported position
 * with the adapter's last index on every scroll callback.
 */
package passport;

import androidx.viewpager2.widget.ViewPager2;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.passport.EPassportChipInfoActivity;

public final class PassportPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final EPassportChipInfoActivity activity;

    public PassportPageChangeListener(EPassportChipInfoActivity activity) {
        super();
        this.activity = activity;
    }

    // The last page shows "OK" instead of "Next".
    @Override
    public void onPageScrolled(int pos, float offset, int pixelOffset) {

        boolean isLastPage;
        // pos is the first visible page, so with 3 pages the label turns to OK only when pos
        // reaches 2; with no pages the index is -1 and never matches.
        if (activity.pagerAdapter.getItemCount() - 1 == pos) {
            isLastPage = true;
        } else {
            isLastPage = false;
        }

        int labelRes;
        if (isLastPage) {
            labelRes = R.string.label_ok;
        } else {
            labelRes = R.string.label_next;
        }

        activity.nextButton.setText(labelRes);
    }
}
