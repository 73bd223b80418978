/*
 * Maps item classes to their ViewTypeMapping; the put override only delegates to HashMap.
 */
package com.brinevik.applib.adapter.viewholder;

import java.util.HashMap;

public class ViewTypeMap extends HashMap<Class, ViewTypeMapping> {

  @Override
  public ViewTypeMapping put(Class key, ViewTypeMapping value) {
    return super.put(key, value);
  }
}
