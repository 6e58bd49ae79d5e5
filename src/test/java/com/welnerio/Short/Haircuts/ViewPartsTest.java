/*
 * Tests the smaller view and helper classes on their own, without going through a gallery screen.
 * Views are either built directly from an attribute set or inflated, then measured with exact
 * specs, so each asserted size follows from the numbers given. The grid tests set screen
 * qualifiers so that density and width fix the expected column count and padding. The audio test
 * writes static fields of InterstitialHelperBase and resets pendingAudioItem at its end, because
 * those fields outlive a single test.
 */
package com.welnerio.Short.Haircuts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewPartsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static ShapeDrawable sized(int width, int height) {
		ShapeDrawable d = new ShapeDrawable();
		d.setIntrinsicWidth(width);
		d.setIntrinsicHeight(height);
		return d;
	}

	private AspectRatioImageView imageView(String adjust, String... more) {
		Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
		if (adjust != null) builder.addAttribute(R.attr.aspectAdjust, adjust);
		for (int i = 0; i < more.length; i += 2) {
			builder.addAttribute(Integer.parseInt(more[i]), more[i + 1]);
		}
		return new AspectRatioImageView(context, builder.build());
	}

	private static void measure(View view, int width, int height) {
		// EXACTLY specs offer the view a fixed size, and the tests then check which side the view
		// changes.
		view.measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(height, EXACTLY));
	}

	@Test
	public void photoLayoutImageFitsDrawableInsideBothBounds() {
		View page = LayoutInflater.from(context).inflate(R.layout.photo_viewer_fragment, null);
		AspectRatioImageView photo = (AspectRatioImageView) page.findViewById(R.id.photo);
		// Fitting the 2:1 drawable inside 300x400 keeps the width at 300 and gives a height of
		// 150, so the layout's image must adjust both sides.
		photo.setImageDrawable(sized(200, 100));
		measure(photo, 300, 400);
		assertEquals(300, photo.getMeasuredWidth());
		assertEquals(150, photo.getMeasuredHeight());
	}

	@Test
	public void imageAdjustsOneSideToDrawableAspectKeepingPadding() {
		AspectRatioImageView toWidth = imageView("width");
		toWidth.setPadding(10, 10, 10, 10);
		toWidth.setImageDrawable(sized(200, 100));
		// Width adjust: 320 minus 20 padding leaves 300 of content, the 2:1 drawable is then 150
		// high, and padding brings it to 170; height adjust at 300 high, with no padding, gives
		// 600 wide.
		measure(toWidth, 320, 1000);
		assertEquals(320, toWidth.getMeasuredWidth());
		assertEquals(170, toWidth.getMeasuredHeight());

		AspectRatioImageView toHeight = imageView("height");
		toHeight.setImageDrawable(sized(200, 100));
		measure(toHeight, 1000, 300);
		assertEquals(600, toHeight.getMeasuredWidth());
		assertEquals(300, toHeight.getMeasuredHeight());
	}

	/** Measures a padded width|height image two levels inside a 400x300 ancestor with the given id. */
	private AspectRatioImageView cappedImage(String widthRatio, String heightRatio, int ancestorId, boolean fixedSize) {
		// The parent id names the ancestor whose size, scaled by the two ratios, caps the image.
		AspectRatioImageView image = imageView("width|height",
				String.valueOf(R.attr.aspectParentId), "@id/captions",
				String.valueOf(R.attr.aspectWidthRatio), widthRatio,
				String.valueOf(R.attr.aspectHeightRatio), heightRatio);
		image.setPadding(10, 10, 10, 10);
		image.setImageDrawable(sized(200, 100));
		FrameLayout ancestor = new FrameLayout(context);
		ancestor.setId(ancestorId);
		FrameLayout inner = new FrameLayout(context);
		// The extra inner frame makes the named ancestor the image's grandparent rather than its
		// parent, so the lookup has to climb past the direct parent.
		inner.addView(image);
		ancestor.addView(inner);
		FrameLayout root = new FrameLayout(context);
		if (fixedSize) {
			// The ancestor is fixed at 400x300 inside a larger root, so its size is known on the
			// first pass.
			root.addView(ancestor, new FrameLayout.LayoutParams(400, 300));
			measure(root, 1000, 1000);
		} else {
			// the ancestor's measured size counts, so a second pass is capped
			root.addView(ancestor);
			measure(root, 400, 300);
			assertEquals(400, image.getMeasuredWidth());
			// requestLayout clears the cached measurement, so the second measure really runs again
			// instead of reusing the uncapped result.
			root.requestLayout();
			measure(root, 400, 300);
		}
		return image;
	}

	@Test
	public void imageIsCappedByNamedAncestorAndRatios() {
		// width cap 400 * 0.5 - 20 = 180: the 2:1 drawable fits as 180x90, plus padding
		AspectRatioImageView byWidth = cappedImage("0.5", "0.5", R.id.captions, true);
		assertEquals(200, byWidth.getMeasuredWidth());
		assertEquals(110, byWidth.getMeasuredHeight());
		// height cap 300 * 0.25 - 20 = 55
		AspectRatioImageView byHeight = cappedImage("1", "0.25", R.id.captions, false);
		// A content height of 55 makes the 2:1 drawable 110 wide; 20 padding on each axis gives
		// 130x75.
		assertEquals(130, byHeight.getMeasuredWidth());
		assertEquals(75, byHeight.getMeasuredHeight());
		// no ancestor with that id: the 380x280 content is filled as 380x190
		AspectRatioImageView unnamed = cappedImage("0.5", "0.5", R.id.pager, true);
		assertEquals(400, unnamed.getMeasuredWidth());
		assertEquals(210, unnamed.getMeasuredHeight());
	}

	@Test
	public void imageWithoutDrawableSizeOrAdjustFlagMeasuresNormally() {
		// Each view lacks one input the adjustment needs: no drawable, no intrinsic size (a
		// ColorDrawable reports none), or no adjust flag; so each keeps the exact 300x400 it was
		// offered.
		AspectRatioImageView noDrawable = imageView("width|height");
		measure(noDrawable, 300, 400);
		AspectRatioImageView noSize = imageView("width|height");
		noSize.setImageDrawable(new ColorDrawable(Color.RED));
		measure(noSize, 300, 400);
		AspectRatioImageView noFlag = imageView(null);
		noFlag.setImageDrawable(sized(200, 100));
		measure(noFlag, 300, 400);
		for (View v : new View[] {noDrawable, noSize, noFlag}) {
			assertEquals(300, v.getMeasuredWidth());
			assertEquals(400, v.getMeasuredHeight());
		}
	}

	@Test
	@Config(qualifiers = "w600dp-h800dp-hdpi")
	public void startGridWidensToWidthAfterLayoutAndPadsEvenly() {
		StartActivity activity = Robolectric.setupActivity(StartActivity.class);
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.gallery_list);
		GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
		// 900px wide, base grid 540px over 2 columns is 270px: 3 columns of 300px fit best
		assertEquals(3, grid.getSpanCount());
		// 8dp split in half on each side at 1.5 density
		assertEquals(6, list.getPaddingLeft());
		// Each edge child sits 12px in, which is the 6px list padding plus its own 6px offset, so
		// gaps between items match the outer margins.
		assertEquals(6, list.getPaddingTop());
		assertEquals(6, list.getPaddingRight());
		assertEquals(6, list.getPaddingBottom());
		assertFalse(list.getClipToPadding());
		// With three columns, children 0 and 1 start the top row, child 2 ends it and child 3
		// opens the second row.
		View first = list.getChildAt(0), second = list.getChildAt(1), below = list.getChildAt(3);
		assertEquals(12, first.getLeft());
		assertEquals(12, first.getTop());
		assertEquals(12, second.getLeft() - first.getRight());
		assertEquals(12, below.getTop() - first.getBottom());
		assertEquals(12, list.getWidth() - list.getChildAt(2).getRight());

		// a phone's default width keeps 2 columns, with the right margin as wide as the left
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		// At xhdpi 8dp is 16px, so the same half-and-half split gives 16px at both outer edges.
		list = (RecyclerView) Robolectric.setupActivity(StartActivity.class).findViewById(R.id.gallery_list);
		assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
		assertEquals(16, list.getChildAt(0).getLeft());
		assertEquals(16, list.getWidth() - list.getChildAt(1).getRight());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void gridKeepsDefaultSpanWhenScreenIsNoWiderThanBaseGrid() {
		// A plain activity hosts the list, so only DetachingRecyclerView and
		// ColumnGridLayoutManager are involved; a 360dp screen is no wider than the base grid, so
		// the span must stay at the 2 it was given.
		Activity activity = Robolectric.setupActivity(Activity.class);
		DetachingRecyclerView list = new DetachingRecyclerView(activity);
		ColumnGridLayoutManager grid = new ColumnGridLayoutManager(activity, 2);
		list.setLayoutManager(grid);
		activity.setContentView(list, new ViewGroup.LayoutParams(1000, 1000));
		shadowOf(Looper.getMainLooper()).idle();
		// a 1000px list would take 6 columns if the screen allowed expanding
		assertEquals(1000, list.getWidth());
		assertEquals(2, grid.getSpanCount());
	}

	@Test
	@Config(qualifiers = "w600dp-h800dp-mdpi")
	public void detachedListDropsAdapterAndGridRecomputesFromDefaultOnReattach() {
		StartActivity activity = Robolectric.setupActivity(StartActivity.class);
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.gallery_list);
		ColumnGridLayoutManager grid = (ColumnGridLayoutManager) list.getLayoutManager();
		assertEquals(3, grid.getSpanCount());
		ViewGroup parent = (ViewGroup) list.getParent();
		// Removing the list from its parent must drop its adapter, and while detached
		// computeSpanCount(2) returns 2; after re-adding and idling, layout runs again and the
		// 600dp screen brings back 3 columns.
		parent.removeView(list);
		assertNull(list.getAdapter());
		assertEquals(2, grid.computeSpanCount(2));
		parent.addView(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, grid.getSpanCount());
	}

	/** Draws the icon and reads a pixel of its shape, beside the word. */
	private static int drawnColor(Drawable d) {
		// Bounds of 64x40 stretch the icon over the whole bitmap before the pixel is read.
		Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 64, 40);
		d.draw(new Canvas(bitmap));
		return bitmap.getPixel(2, 20);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuIconIsTintedWithoutTintingOtherUsesOfTheDrawable() {
		PopupMenu popup = new PopupMenu(context, new View(context));
		MenuItem item = popup.getMenu().add("share").setIcon(R.drawable.ic_share_black_24dp);
		// The tinted item must draw red while a fresh load of the same resource does not, so the
		// tint can't reach drawable state shared with other loads; an item with no icon, and a
		// null item, must be left alone without throwing.
		MenuIconTinter.tintMenuIcon(item, Color.RED);
		assertEquals(Color.RED, drawnColor(item.getIcon()));
		assertNotEquals(Color.RED, drawnColor(context.getResources().getDrawable(R.drawable.ic_share_black_24dp, null)));

		MenuItem bare = popup.getMenu().add("bare");
		MenuIconTinter.tintMenuIcon(bare, Color.RED);
		MenuIconTinter.tintMenuIcon(null, Color.RED);
		assertNull(bare.getIcon());
	}

	@Test
	public void boundedArraySetsAndGetsSparselyWithinCapacity() {
		Palette.Swatch red = new Palette.Swatch(Color.RED, 5);
		// Capacity 4: setting index 2 makes size 3, the highest index plus one, and unset slots
		// read null; indexes 4 and -1 are outside capacity and ignored, and setting null keeps
		// size at 4.
		BoundedItemArray array = new BoundedItemArray(4);
		assertNull(array.getSwatch(0));
		array.setSwatch(2, red);
		assertEquals(3, array.size);
		assertSame(red, array.getSwatch(2));
		assertNull(array.getSwatch(0));
		array.setSwatch(3, red);
		assertEquals(4, array.size);
		array.setSwatch(4, red);
		array.setSwatch(-1, red);
		assertEquals(4, array.size);
		assertNull(array.getSwatch(4));
		array.setSwatch(3, null);
		assertEquals(4, array.size);
		assertNull(array.getSwatch(3));
	}

	@Test
	public void boundedArrayEqualsHashCodeAndToString() {
		Palette.Swatch red = new Palette.Swatch(Color.RED, 5);
		BoundedItemArray a = new BoundedItemArray(), b = new BoundedItemArray();
		a.setSwatch(1, red);
		// Equality compares the stored swatches; emptied and untouched differ although neither
		// holds a swatch, so size must count in equals as well.
		assertNotEquals(a, b);
		b.setSwatch(1, red);
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		b.setSwatch(0, new Palette.Swatch(Color.BLUE, 5));
		assertNotEquals(a, b);
		BoundedItemArray emptied = new BoundedItemArray(), untouched = new BoundedItemArray();
		emptied.setSwatch(1, red);
		emptied.setSwatch(1, null);
		untouched.setSwatch(0, null);
		assertNotEquals(emptied, untouched);
		assertNotEquals(a, null);
		assertNotEquals(a, "array");
		// toString lists every index below size, null slots included, and an array with nothing
		// set prints empty braces.
		assertEquals(BoundedItemArray.class.getName() + "{0:null, 1:" + red + "}", a.toString());
		assertEquals(BoundedItemArray.class.getName() + "{}", new BoundedItemArray().toString());
	}

	@Test
	public void poolHandsBackReleasedArraysClearedLastFirst() {
		// Each array is filled at index 9 (size 10) and all five are released, plus a null that
		// must be ignored; acquire then returns them last-released first, each cleared to size 0
		// with slot 9 nulled, and once they are used up it still returns an array.
		ItemArrayPool pool = new ItemArrayPool();
		BoundedItemArray[] released = new BoundedItemArray[5];
		for (int i = 0; i < released.length; i++) {
			released[i] = (BoundedItemArray) pool.acquire();
			released[i].setSwatch(9, new Palette.Swatch(Color.RED, i + 1));
			assertEquals(10, released[i].size);
		}
		for (BoundedItemArray array : released) pool.release(array);
		pool.release(null);
		for (int i = released.length - 1; i >= 0; i--) {
			BoundedItemArray array = (BoundedItemArray) pool.acquire();
			assertSame(released[i], array);
			assertEquals(0, array.size);
			assertNull(array.items[9]);
		}
		assertNotNull(pool.acquire());
	}

	/** Records the variables a holder hands its binding. */
	static final class RecordingBinding extends android.databinding.ViewDataBinding {
		/**
		 * -1 shows that setVariable has not been called yet.
		 */
		int variableId = -1;
		Object variable;

		RecordingBinding(View root) {
			// The base class gets no binding component and zero local fields, so nothing needs to
			// be bound; only the root view is used.
			super(null, root, 0);
		}

		@Override
		public boolean setVariable(int id, Object value) {
			variableId = id;
			variable = value;
			return true;
		}

		@Override
		protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
			return false;
		}

		@Override
		protected void executeBindings() {
		}

		@Override
		public void invalidateAll() {
		}

		@Override
		public boolean hasPendingBindings() {
			return false;
		}
	}

	@Test
	public void bindingHolderRegistersWithItsBindingAndKeepsRequestAndListeners() {
		View root = new FrameLayout(context);
		RecordingBinding binding = new RecordingBinding(root);
		BindingViewHolder holder = new BindingViewHolder(binding);
		// The holder must hand itself to its binding in its constructor, under variable id 48.
		assertEquals(48, binding.variableId);
		assertSame(holder, binding.variable);
		assertSame(root, holder.itemView);
		// A Request built by a proxy whose methods all return null is enough, since only identity
		// is checked.
		Request request = (Request) Proxy.newProxyInstance(Request.class.getClassLoader(),
				new Class<?>[] {Request.class}, (proxy, method, args) -> null);
		holder.setRequest(request);
		assertSame(request, holder.getRequest());
		// Adding the same listener twice must leave one entry, so listeners holds no duplicates.
		ItemClickListener listener = (source, viewHolder) -> { };
		holder.listeners.add(listener);
		holder.listeners.add(listener);
		assertEquals(1, holder.listeners.size());
	}

	private static Intent audioIntent(String action, AudioPlayback.State state) {
		// The state's enum name goes under the empty-string key, the key the receiver reads.
		return new Intent(action).putExtra("", state.name());
	}

	@Test
	public void audioReceiverTakesPausedItemOnlyWhileOneIsAwaited() {
		InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
		AudioItem earlier = AudioItem.CREATOR.createFromParcel(Parcel.obtain());
		InterstitialHelperBase.pendingAudioItem = earlier;
		InterstitialHelperBase.awaitingAudioItem = true;
		// While an item is awaited, three intents must change nothing: a Playing state, a Paused
		// state with a non-empty action, and a null intent.
		receiver.onReceive(context, audioIntent("", AudioPlayback.State.Playing));
		receiver.onReceive(context, audioIntent("other", AudioPlayback.State.Paused));
		receiver.onReceive(context, null);
		assertSame(earlier, InterstitialHelperBase.pendingAudioItem);
		assertTrue(InterstitialHelperBase.awaitingAudioItem);

		Intent paused = audioIntent("", AudioPlayback.State.Paused);
		// Only an empty action with Paused replaces the pending item with the intent's parcelable
		// under the empty key, and clears the awaiting flag.
		receiver.onReceive(context, paused);
		assertSame(paused.getParcelableExtra(""), InterstitialHelperBase.pendingAudioItem);
		assertFalse(InterstitialHelperBase.awaitingAudioItem);

		InterstitialHelperBase.pendingAudioItem = earlier;
		// With the flag already cleared, the same paused intent must leave the pending item alone.
		receiver.onReceive(context, paused);
		assertSame(earlier, InterstitialHelperBase.pendingAudioItem);
		// The static is reset so that later tests don't start with this item pending.
		InterstitialHelperBase.pendingAudioItem = null;
	}

	@Test
	public void glideFindsConfigurationInManifestAndDecodesArgb8888() throws Exception {
		// ManifestParser reads GlideModule entries from the manifest's metadata; exactly one,
		// GlideConfiguration, must be found, and the decode format the configured Glide ends up
		// with is read by reflection.
		List<GlideModule> modules = new ManifestParser(context).parse();
		assertEquals(1, modules.size());
		assertTrue(modules.get(0) instanceof GlideConfiguration);
		Field format = Glide.class.getDeclaredField("decodeFormat");
		format.setAccessible(true);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, format.get(Glide.get(context)));
	}
}
