/*
 * Sends no data across a Parcel: writeToParcel writes nothing and the creator returns a fresh
 * instance without reading, so every unparceled AudioItem is empty.
 */
package com.welnerio.Short.Haircuts;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {
  /**
   * Private, so outside this class new instances come only from CREATOR.
   */
  private AudioItem() {
  }

  public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
    @Override
    public final AudioItem createFromParcel(Parcel in) {
      return new AudioItem();
    }

    @Override
    public final AudioItem[] newArray(int count) {
      return new AudioItem[count];
    }
  };

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
  }
}
