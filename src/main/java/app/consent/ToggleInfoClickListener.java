/*
 * Flips a VC row's nested list between the one entry shown on bind and the full map. It switches
 * the label between the more and less info strings and mirrors the new state into the owning
 * adapter's expanded field.
 */
package app.consent;

import android.view.View;

import com.ixdevik.kernel.blockid.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ToggleInfoClickListener implements View.OnClickListener {
  public final VcInfoAdapter adapter;
  public final Map originalInfo;
  public final Map filteredInfo;
  public final String key;
  public final ConsentScreenAdapter.VcViewHolder holder;
  /**
   * Starts false, matching the collapsed list that bind creates; each listener tracks its own row.
   */
  private boolean expanded;

  public ToggleInfoClickListener(ConsentScreenAdapter.VcViewHolder holder,
                          VcInfoAdapter adapter,
                          Map originalInfo,
                          Map filteredInfo,
                          String key) {
    this.holder = holder;
    this.adapter = adapter;
    this.originalInfo = originalInfo;
    this.filteredInfo = filteredInfo;
    this.key = key;
  }

  @Override
  public final void onClick(View v) {

    ConsentScreenAdapter adapter = this.holder.adapter;

    // Expand to every entry, or collapse back to the first one
    if (!this.expanded) {

      this.holder.moreInfoText.setText(adapter.context.getString(R.string.label_less_info));
      adapter.expanded = this.expanded = true;

      // On the first expand, adapter.info is the same map object as filteredInfo, so this clear
      // empties filteredInfo too; the copy then keeps originalInfo's iteration order.
      this.adapter.info.clear();
      this.adapter.info = new LinkedHashMap<>(this.originalInfo);

    } else {

      this.holder.moreInfoText.setText(adapter.context.getString(R.string.label_more_info));
      adapter.expanded = this.expanded = false;

      this.filteredInfo.clear();

      this.filteredInfo.put(originalInfo.keySet().iterator().next(), this.originalInfo.get(this.key));

      this.adapter.info.clear();
      this.adapter.info = new LinkedHashMap<>(filteredInfo);
    }

    this.adapter.notifyDataSetChanged();
  }

}
