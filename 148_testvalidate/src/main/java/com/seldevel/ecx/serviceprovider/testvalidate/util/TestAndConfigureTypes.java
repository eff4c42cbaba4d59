/*
 * Lists the test-and-configure kinds; each constant's stored name equals its constant name, so
 * toString and the name field agree.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.util;

public enum TestAndConfigureTypes {
    FLI("FLI"), APPLICATION("APPLICATION"), SCRIPT("SCRIPT"), SMTP("SMTP"), HYPERVISOR("HYPERVISOR"), CLOUD("CLOUD");
  
    private String name;
  
    private TestAndConfigureTypes(String type){
      this.name = type;
    }
    
    /**
     * SMTP.equalsName("smtp") is true; a null argument gives false.
     */
    public boolean equalsName(String otherName){
      return name.equalsIgnoreCase(otherName);
    }
    
    public String toString(){
      return this.name();
    }
    
}
