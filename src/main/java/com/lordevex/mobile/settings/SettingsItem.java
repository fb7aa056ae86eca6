/*
 * A clickable settings row that inflates a layout with a label and an icon into itself and keeps
 * the label text, color and icon in fields. Values can arrive before the children exist, from XML
 * attributes read in the constructor, or after, through the setters. Each update method writes to
 * a child only once that child has been found, and onFinishInflate finds the children and pushes
 * every stored value. A row built in code looks up its children in its constructor instead.
 */
package com.lordevex.mobile.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordevex.mobile.R;

public class SettingsItem extends RelativeLayout {

  /**
   * Stored values. The child views mirror them once found, and the fields keep them while the
   * children are still missing.
   */
  private String text;
  private int textColor;
  private Drawable icon;
  private TextView labelView;
  private ImageView iconView;

  public SettingsItem(Context context) {
    super(context);
    inflateLayout(context);
    // Made in code, this view gets no onFinishInflate, so the children are looked up here.
    this.labelView = (TextView) findViewById(R.id.settings_item_label);
    this.iconView = (ImageView) findViewById(R.id.settings_item_icon);
  }

  public SettingsItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Attributes are read before inflation, so the setters they call only store values until
    // onFinishInflate applies them.
    readAttributes(context, attrs);
    inflateLayout(context);
  }

  public SettingsItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
    inflateLayout(context);
  }

  private void inflateLayout(Context context) {
    this.setClickable(true);
    int resId = R.layout.merge_settings_item;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
        .LAYOUT_INFLATER_SERVICE);

    // The inflated children are attached directly to this layout.
    inflater.inflate(resId, this);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    // The label text is null when the attribute is absent.
    TypedArray attributes = context.getTheme().obtainStyledAttributes(
        attrs, R.styleable.SettingsItem, 0, 0);

    try {
      // The color defaults to text_list_item.
      setText(attributes.getString(R.styleable.SettingsItem_label));
      setTextColor(attributes.getInt(R.styleable.SettingsItem_labelColor, context.getResources().getColor(R.color.text_list_item)));
    } finally {
      attributes.recycle();
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    this.labelView = (TextView) findViewById(R.id.settings_item_label);
    this.iconView = (ImageView) findViewById(R.id.settings_item_icon);
    updateLabel();
    updateLabelColor();
    updateIcon();
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
    updateLabel();
  }

  public int getTextColor() {
    return textColor;
  }

  public void setTextColor(int color) {
    this.textColor = color;
    updateLabelColor();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Only the label follows the enabled state; the icon is left unchanged.
    if (this.labelView != null) {
      this.labelView.setEnabled(enabled);
    }
  }

  public Drawable getIcon() {
    return this.icon;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
    updateIcon();
  }

  private void updateLabel() {
    if (this.labelView != null) {
      this.labelView.setText(text);
    }
  }

  private void updateLabelColor() {
    if (this.labelView != null) {
      this.labelView.setTextColor(textColor);
    }
  }

  private void updateIcon() {
    if (this.iconView != null) {
      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) this.iconView.getLayoutParams();
      // Without an icon, the width and margin stay 0, collapsing the icon slot.
      int width = 0;
      int leftMargin = 0;
      if (this.icon != null) {
        // With an icon, the view becomes square by taking its layout height as its width, and it
        // gains a left margin of 15 dp, e.g. 30 px at density 2.0.
        width = params.height;
        leftMargin = Math.round(15 * getResources().getDisplayMetrics().density);
      }
      params.width = width;
      params.setMargins(leftMargin, 0, 0, 0);
      // The params are set back so that the new size and margin take effect.
      this.iconView.setLayoutParams(params);
      this.iconView.setImageDrawable(this.icon);
    }
  }
}
