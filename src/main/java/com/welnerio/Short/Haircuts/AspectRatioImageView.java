package com.welnerio.Short.Haircuts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An image view which sizes itself to the aspect ratio of its drawable.
 */
public class AspectRatioImageView extends ImageView {
  /**
   * Set once from XML attributes in the constructor; later changes to the attributes have no
   * effect.
   */
  private final int parentId;
  private final double widthRatio, heightRatio;
  private final boolean adjustWidth, adjustHeight;

  public AspectRatioImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
    // The adjust flags: bit 1 for width, bit 2 for height
    adjustWidth = ((a.getInt(R.styleable.AspectRatioImageView_aspectAdjust, 0) & 0x01) == 0x01);
    adjustHeight = ((a.getInt(R.styleable.AspectRatioImageView_aspectAdjust, 0) & 0x02) == 0x02);
    // The parent id names an ancestor view id. The default of -1 turns off the ancestor cap in
    // onMeasure.
    parentId = a.getResourceId(R.styleable.AspectRatioImageView_aspectParentId, -1);
    // If both ratios stay at the 1.0 default, the ancestor cap is skipped even when parentId is
    // set.
    widthRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectWidthRatio, 1.0f);
    heightRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectHeightRatio, 1.0f);
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
    int horizontalSideSpace = this.getPaddingLeft() + this.getPaddingRight();
    int verticalTopBottomSpace = this.getPaddingTop() + this.getPaddingBottom();
    // These are content sizes with padding removed, taken whatever the spec mode is. Padding is
    // added back when the exact specs are built below.
    double heightSize = MeasureSpec.getSize(heightMeasureSpec) - verticalTopBottomSpace;
    double widthSize = MeasureSpec.getSize(widthMeasureSpec) - horizontalSideSpace;

    // Adjust dimensions if needed to conform to parent width
    if (parentId != -1 && (widthRatio != 1 || heightRatio != 1)) {
      View parent = (View)getParent();
      while (parent != null) {
        if (parent.getId() == parentId) {
          ViewGroup.LayoutParams params = parent.getLayoutParams();
          if (params != null) {
            // Only a fixed layout size is positive. MATCH_PARENT and WRAP_CONTENT are negative, so
            // the ancestor's measured size is used instead. Example: measured width 400,
            // widthRatio 0.5 and padding 20 give maxWidth 180.
            double parentWidth = params.width > 0 ? params.width : parent.getMeasuredWidth();
            double maxWidth = (parentWidth * widthRatio) - horizontalSideSpace;
            double maxHeight;
            if (params.height > 0) {
              maxHeight = (params.height * heightRatio) - verticalTopBottomSpace;
            } else {
              maxHeight = (parent.getMeasuredHeight() * heightRatio) - verticalTopBottomSpace;
            }
            // If we have a width to work with, figure out the best size to fit within parent bounds
            if (maxWidth > 0) {
              // The cap only ever shrinks the size. A non-positive limit, such as one from an
              // ancestor not yet measured, leaves the size as it is.
              if (widthSize > maxWidth) {
                widthSize = maxWidth;
              }
            }
            // If we have a height to work with, figure out the best size to fit within parent bounds
            if (maxHeight > 0) {
              if (heightSize > maxHeight) {
                heightSize = maxHeight;
              }
            }
          }
          // Only the nearest ancestor with a matching id is used.
          break;
        } else {
          parent = (View) parent.getParent();
        }
      }
    }

    Drawable d = getDrawable();

    if (d != null) {
      if (adjustWidth && adjustHeight) {
        // Adjust for both width and height
        double oriDrawableWidth = d.getIntrinsicWidth();
        double oriDrawableHeight = d.getIntrinsicHeight();
        if (oriDrawableWidth <= 0 || oriDrawableHeight <= 0) {
          // We can't adjust the drawable properly, just measure normally
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
          double desiredContentWidth;
          double desiredContentHeight;
          // Scales the drawable to fit inside both bounds. Example: content 300x400 and drawable
          // 200x100 give ratios 1.5 and 4. The smaller one, 1.5, wins, so the content is 300x150,
          // rounded to nearest by the +0.5.
          double ratioWidth = Math.abs(widthSize / oriDrawableWidth);
          double ratioHeight = Math.abs(heightSize / oriDrawableHeight);
          double desiredRatio = Math.min(ratioWidth, ratioHeight);
          desiredContentWidth = oriDrawableWidth * desiredRatio;
          desiredContentHeight = oriDrawableHeight * desiredRatio;
          super.onMeasure(MeasureSpec.makeMeasureSpec((int)(desiredContentWidth + 0.5) + horizontalSideSpace, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec((int)(desiredContentHeight + 0.5) + verticalTopBottomSpace, MeasureSpec.EXACTLY));
        }
      } else if (adjustWidth) {
        // Adjust just for width
        double oriDrawableWidth = d.getIntrinsicWidth();
        double oriDrawableHeight = d.getIntrinsicHeight();
        if (oriDrawableWidth <= 0) {
          // We can't adjust the drawable properly, just measure normally
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
          double desiredContentHeight;
          // Height follows the drawable's aspect and the width spec passes through unchanged.
          // Example: widthSize 300 and drawable 200x100 give height 150.
          desiredContentHeight = (widthSize * oriDrawableHeight) / oriDrawableWidth;
          super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(desiredContentHeight + 0.5) + verticalTopBottomSpace, MeasureSpec.EXACTLY));
        }
      } else if (adjustHeight) {
        // Adjust just for height
        double oriDrawableWidth = d.getIntrinsicWidth();
        double oriDrawableHeight = d.getIntrinsicHeight();
        if (oriDrawableHeight <= 0) {
          // We can't adjust the drawable properly, just measure normally
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
          double desiredContentWidth;
          // Mirror of the width case. Example: heightSize 300 and drawable 200x100 give width 600.
          desiredContentWidth = (heightSize * oriDrawableWidth) / oriDrawableHeight;
          super.onMeasure(MeasureSpec.makeMeasureSpec((int)(desiredContentWidth + 0.5) + horizontalSideSpace, MeasureSpec.EXACTLY),
                          heightMeasureSpec);
        }
      } else {
        // We don't have the ability to adjust the drawable, just measure normally
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    } else {
      // Final option is to just not handle the measurement at all
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

}
