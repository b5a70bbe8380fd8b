/*
 * Gson-mapped model of the tooltip asset: three color strings shared by every tooltip and a JSON
 * object of per-name entries. getTooltipDetails parses one entry on demand into a Tooltip.
 */
package com.ixdevik.kernel.utils.tooltipmanager;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

@Keep
public class TooltipModel {

  private String backgroundColor;
  private String textColor;
  private String tooltipTipColor;
  private JsonObject tooltips;

  private JsonObject getTooltips() {
    return tooltips;
  }

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public String getTextColor() {
    return textColor;
  }

  /**
   * Parses the entry under name on each call, returning a fresh Tooltip whose name is overwritten
   * with the lookup key.
   */
  public Tooltip getTooltipDetails(String name) {

    Tooltip tooltip = new Gson().fromJson(getTooltips().getAsJsonObject(name), Tooltip.class);

    Tooltip.setName(tooltip, name);

    return tooltip;
  }

  public String getTooltipTipColor() {
    return tooltipTipColor;
  }

  @Keep
  public static class Tooltip {

    private String description;
    private String name;
    private boolean showClose;
    private boolean showWarning;

    public String getDescription() {
      return description;
    }

    public String getName() {
      return name;
    }

    public boolean isShowClose() {
      return showClose;
    }

    public boolean isShowWarning() {
      return showWarning;
    }

    public static void setName(Tooltip tooltip, String name) {
      tooltip.name = name;
    }
  }

}
