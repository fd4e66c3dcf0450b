/*
 * Maps the app's layout resource IDs to data binding classes for five layouts, and maps each
 * layout's root tag string back to its resource ID. getDataBinder turns a resource ID into a local
 * code from 1 to 5 through a SparseIntArray. It then checks that the root view's tag is exactly
 * the expected "layout/<name>_0" string and builds the matching binding. getLayoutId does the
 * reverse lookup from tag to resource ID. All lookup tables are filled once in static initializers
 * and are only read afterwards.
 */
package br.com.gardatix.tms;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import br.com.gardatix.tms.databinding.ActivityHomeBindingImpl;
import br.com.gardatix.tms.databinding.ActivityMenuBindingImpl;
import br.com.gardatix.tms.databinding.ActivityQrCodeScannerBindingImpl;
import br.com.gardatix.tms.databinding.ActivityQrcodeNfBindingImpl;
import br.com.gardatix.tms.databinding.DialogWithImageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 marks a
   * layout this mapper does not handle.
   */
  private static final int LAYOUT_ACTIVITYHOME = 1;

  private static final int LAYOUT_ACTIVITYMENU = 2;

  private static final int LAYOUT_ACTIVITYQRCODESCANNER = 3;

  private static final int LAYOUT_ACTIVITYQRCODENF = 4;

  private static final int LAYOUT_DIALOGWITHIMAGE = 5;

  /**
   * Keys are R.layout resource IDs and values are the local codes above; the capacity of 5 matches
   * the five entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.gardatix.tms.R.layout.activity_home, LAYOUT_ACTIVITYHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.gardatix.tms.R.layout.activity_menu, LAYOUT_ACTIVITYMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.gardatix.tms.R.layout.activity_qr_code_scanner, LAYOUT_ACTIVITYQRCODESCANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.gardatix.tms.R.layout.activity_qrcode_nf, LAYOUT_ACTIVITYQRCODENF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.com.gardatix.tms.R.layout.dialog_with_image, LAYOUT_DIALOGWITHIMAGE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource ID missing from the table yields 0, which skips the tag check and the switch and
    // reaches the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a known layout the root view must carry a tag; without one this throws rather than
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYHOME: {
          // The tag must equal this exact string; any other tag value for this layout throws
          // IllegalArgumentException with the received tag, and there is no fallback.
          if ("layout/activity_home_0".equals(tag)) {
            return new ActivityHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMENU: {
          if ("layout/activity_menu_0".equals(tag)) {
            return new ActivityMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQRCODESCANNER: {
          if ("layout/activity_qr_code_scanner_0".equals(tag)) {
            return new ActivityQrCodeScannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_qr_code_scanner is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYQRCODENF: {
          if ("layout/activity_qrcode_nf_0".equals(tag)) {
            return new ActivityQrcodeNfBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_qrcode_nf is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGWITHIMAGE: {
          if ("layout/dialog_with_image_0".equals(tag)) {
            return new DialogWithImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_with_image is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked for null; no branch builds a binding
    // from several views, so every path ends in null or the exception.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as a tag missing from the table.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, so any other localId returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The table sits in a nested holder class, so it is filled only when convertBrIdToString first
   * touches it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Inverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by the same five tag strings that getDataBinder
   * accepts.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_home_0", br.com.gardatix.tms.R.layout.activity_home);
      sKeys.put("layout/activity_menu_0", br.com.gardatix.tms.R.layout.activity_menu);
      sKeys.put("layout/activity_qr_code_scanner_0", br.com.gardatix.tms.R.layout.activity_qr_code_scanner);
      sKeys.put("layout/activity_qrcode_nf_0", br.com.gardatix.tms.R.layout.activity_qrcode_nf);
      sKeys.put("layout/dialog_with_image_0", br.com.gardatix.tms.R.layout.dialog_with_image);
    }
  }
}
