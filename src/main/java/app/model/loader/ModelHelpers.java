/*
 * Collects small static helpers used by the loaders, such as JSON float reads and string building,
 * along with unrelated formatting, arithmetic and map utilities. The class also serves as a
 * BiFunction that turns an id and a date into a UserCapture. It is also a ComponentFactory whose
 * create delegates to FirebaseInstallationsRegistrar. Two shared instances are exposed, and the
 * class has no instance fields.
 */
package app.model.loader;

import android.content.Context;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import io.reactivex.rxjava3.functions.BiFunction;
import app.json2.JsonValue2;

public final class ModelHelpers implements ComponentFactory, BiFunction  
{
  public static final ModelHelpers PRIMARY_INSTANCE = new ModelHelpers();
  public static final ModelHelpers SECONDARY_INSTANCE = new ModelHelpers();

  /**
   * Converts value from the given TypedValue unit to pixels using the context's display metrics.
   * For example, 16 dp on a screen of density 2 gives 32.
   */
  public static float dpToPx(Context context, int unit, float value)
  {
    return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
  }


  /**
   * value must be an array with an element at index; the loaders call this with 0, 1 and 2 to read
   * x, y and z.
   */
  public static float readFloat(JsonValue2 value, int index) {
    return (value.asArray().get(index).asFloat());
  }
  /**
   * A null text counts as the four characters of "null", so lengthPlus(null, 1) returns 5.
   */
  public static int lengthPlus(String text, int value) {
    return ((String.valueOf(text)).length()) + value;
  }
  public static String concatWithInt(String prefix, int value, String suffix) {
    return prefix + value + suffix;
  }
  public static String concatWithFragment(String prefix, Fragment value, String suffix) {
    return prefix + value + suffix;
  }
  public static String concat(String prefix, String value, String suffix) {
    return prefix + value + suffix;
  }
  /**
   * Returns the whole builder content, not only the two appended values.
   */
  public static String appendIntAndChar(StringBuilder builder, int value0, char value1) {
    builder.append(value0);
    builder.append(value1);
    return builder.toString();
  }
  public static StringBuilder newBuilderFromChar(char value) {
    return new StringBuilder().append(value);
  }
  public static StringBuilder newBuilderWithCapacity(int capacity, String value0, String value1, String value2, String value3)
  {
    return new StringBuilder(capacity).append(value0).append(value1).append(value2).append(value3);
  }
  public static StringBuilder newBuilderFrom(String value) {
    return new StringBuilder().append(value);
  }
  public static StringBuilder newBuilderFromPair(String value0, String value1) {
    return new StringBuilder().append(value0).append(value1);
  }
  
  /**
   * Boxes each int under its key, pairing key0 with value0 through key3 with value3. A repeated
   * key keeps the later value.
   */
  public static void putEntries(int value0, HashMap map, String key0, int value1, String key1, int value2, String key2, int value3, String key3)
  {
    map.put(key0, value0);
    map.put(key1, value1);
    map.put(key2, value2);
    map.put(key3, value3);
  }

  /**
   * For example, multiplyAddD(2, 3, 1, 0.5) = 2*3 + 1 + 0.5 = 7.5.
   */
  public static double multiplyAddD(double value, double scalar, double target, double offset) {
    return value * scalar + target + offset;
  }

  public static float multiplyAddF(float value, float scalar, float target, float offset) {
    return value * scalar + target + offset;
  }
  /**
   * Integer division truncates toward zero, so (7*3)/2 + 1 = 11. The product wraps before the
   * division if it exceeds the int range.
   */
  public static int multiplyDivideAdd(int value, int scalar0, int scalar1, int offset) {
    return (value * scalar0) / scalar1 + offset;
  }

  /**
   * Appends the view, its adapter, layout manager and context as text, then returns the builder's
   * entire content.
   */
  public static String appendLabel(RecyclerView view, StringBuilder builder) {
    builder.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
    return builder.toString();
  }

  /**
   * Passes the type's name, the size and the list to zzh.h before returning the element at index.
   */
  public static Object getListItem(zzbl type, int size, List list, int index)
  {
    zzh.h(type.name(), size, list);
    return list.get(index);
  }

  
  /**
   * Expects a Long id and a Date; any other types fail the casts.
   */
  @Override public Object apply(Object value0, Object value1)
  {
    Long id = (Long) value0;
    Date date = (Date) value1;
    return new UserCapture(id, date);
  }
  
  @Override  public Object create(ComponentContainer componentContainer) {
    return FirebaseInstallationsRegistrar.a(componentContainer);
  }
}
