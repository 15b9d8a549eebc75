/*
 * A BaseTheme over AssemblyThemeLink entries. It reports the accessory part type, an
 * "accessorization::theme" fileable key with its id, and the assemblyThemes sorting order.
 */
package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.SortingOrder;
import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting;

import app.util.Pair2;

public class AssemblyTheme extends BaseTheme<AssemblyThemeLink> {

  /**
   * Copies through a fresh temp data holder that the base class fills, then applies
   * copyExtraInfoIn to the new instance after it is built.
   */
  @Override
  public AssemblyTheme copy() {
    final AssemblyTheme.AssemblyThemeTempData tempData =
        new AssemblyTheme.AssemblyThemeTempData();
    this.fillTempData(tempData);
    final AssemblyTheme assemblyTheme = new AssemblyTheme(tempData);
    this.copyExtraInfoIn(assemblyTheme);
    return assemblyTheme;
  }

  public AssemblyTheme(final AssemblyTheme.AssemblyThemeTempData tempData) {
    super(tempData);
  }

  @Override
  public ConfigurationPartType associatedPartType() {
    return ConfigurationPartType.accessory;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("accessorization::theme", this.id());
  }

  @Override
  public SortingOrder sortingOrder(final ItemSorting sorting) {
    return sorting.assemblyThemes;
  }

  public static class AssemblyThemeTempData
      extends BaseTheme.BaseThemeTempData {}
}
