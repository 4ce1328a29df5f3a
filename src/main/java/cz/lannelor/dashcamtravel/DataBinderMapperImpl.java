/*
 * Maps layout resource ids to data-binding classes, here only for the activity_record layout.
 * getDataBinder looks the id up in INTERNAL_LAYOUT_ID_LOOKUP and then picks the landscape or
 * default binding by the root view's tag string. collectDependencies adds the base adapters mapper
 * so that its layouts are also resolved.
 */
package cz.lannelor.dashcamtravel;

import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityRecordBinding;
import unnamed.ActivityRecordBindingLand;
import unnamed.DataBinderMapper;
import unnamed.DataBindingComponent;
import unnamed.ViewDataBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal index for activity_record. It must stay above zero, because a zero from the lookup is
   * read as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYRECORD = 1;

  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(cz.lannelor.dashcamtravel.R.layout.activity_record, LAYOUT_ACTIVITYRECORD);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, so the id of any other layout yields 0 and
    // the method returns null without reading the tag.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYRECORD: {
          // The tag names the layout variant the view was inflated from. Any other non-null tag
          // falls through to the IllegalArgumentException below.
          if ("layout-land/activity_record_0".equals(tag)) {
            return new ActivityRecordBindingLand(component, view);
          }
          if ("layout/activity_record_0".equals(tag)) {
            return new ActivityRecordBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_record is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same lookup as the single-view overload, but only the first view's tag is checked,
    // and null is returned for every layout id.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
