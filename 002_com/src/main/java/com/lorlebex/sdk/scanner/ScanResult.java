/*
 * Scan result that adds a list of interest items to the fields inherited from BaseResult.
 */
package com.lorlebex.sdk.scanner;

import java.util.List;

import com.lorlebex.sdk.model.AppScanResult;
import com.lorlebex.sdk.model.BaseResult;

public class ScanResult extends BaseResult {

  List<AppScanResult> interests;

  public List<AppScanResult> getInterests() {
    return interests;
  }

  public void setInterests(List<AppScanResult> interests) {
    this.interests = interests;
  }

}
