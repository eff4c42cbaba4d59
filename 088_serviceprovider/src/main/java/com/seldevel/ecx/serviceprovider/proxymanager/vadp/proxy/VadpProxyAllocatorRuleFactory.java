/*
 * Builds the allocation rule from a map of rule names, checking the names first and then picking
 * Hotaddonly or Original. The filters, the two priorities and the by-site flag are fixed when the
 * factory is built and passed into every rule it creates. Each rule's inner settings map is not
 * read, and rules are built with a null key and map.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy;

import com.syncsort.dp.xsb.commons.XSBNotSupportedException;

import java.util.Map;
import java.util.Set;

public class VadpProxyAllocatorRuleFactory {

  private final VadpProxyAllocatorFilters proxyFilters;
  private final int proxyPriorityLocalToVsnap;
  private final int proxyPriorityHotadd;
  private final boolean isBySite;

  public VadpProxyAllocatorRuleFactory(VadpProxyAllocatorFilters proxyFilters,
                                       int proxyPriorityLocalToVsnap,
                                       int proxyPriorityHotadd,
                                       boolean isBySite) {
    this.proxyFilters = proxyFilters;
    this.proxyPriorityLocalToVsnap = proxyPriorityLocalToVsnap;
    this.proxyPriorityHotadd = proxyPriorityHotadd;
    this.isBySite = isBySite;
  }


  /**
   * create rule
   * 
   * @param rules
   * @return the hotaddonly rule if it is the only rule given, otherwise the original rule
   */
  public VadpProxyAllocatorRule createRule(Map<String, Map<String, String>> rules) {
    // Validation runs first, so an unknown name throws XSBNotSupportedException even when
    // "hotaddonly" is also present.
    validateRules(rules.keySet());
    
    if(isHotaddonly(rules)) {
      return new VadpProxyAllocatorRule.Hotaddonly
          (proxyFilters, proxyPriorityLocalToVsnap, proxyPriorityHotadd,
              isBySite, null, null);
    } else {
      return new VadpProxyAllocatorRule.Original
          (proxyFilters, proxyPriorityLocalToVsnap, proxyPriorityHotadd,
              null, null);
    }
  }
  
  //private helpers for createRule
  
  private boolean isHotaddonly(Map<String, Map<String, String>> rules) {
    // Hotaddonly is chosen only when "hotaddonly" is the sole key; {"", "hotaddonly"} or an empty
    // map gives Original.
    return rules.size() == 1 && rules.keySet().iterator().next().equals("hotaddonly");
  }

  private void validateRules(Set<String> ruleNames) {
    // An empty name set is accepted and leads to the Original rule.
    if (ruleNames.isEmpty()) {
      return;
    }
    ruleNames.forEach(ruleName -> {
      switch (ruleName) {
      // The empty name is accepted as a valid rule name alongside "hotaddonly".
      case "":
      case "hotaddonly":
        break;
      default:
        throw new XSBNotSupportedException(String.format("rule %s is not supported", ruleName));
      }
    });
  }

}
