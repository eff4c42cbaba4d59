package com.seldevel.ecx.remoteexecutor.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The Class RemoteExecutorCancelCommand.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteExecutorCancelCommand {

   /**
    * Defaults to true, so a command built without setters asks for cancellation. Jackson writes it
    * under the key "cancel".
    */
   @JsonProperty
   private boolean cancel = true;

   /**
    * Also defaults to true. Any unknown keys in incoming JSON are skipped because of the
    * class-level annotation.
    */
   @JsonProperty
   private boolean catalogSuccessfulItems = true;

   /**
    * Checks if is cancel.
    *
    * @return true, if is cancel
    */
   public boolean isCancel() {
      return cancel;
   }

   /**
    * Checks if is catalog successful items.
    *
    * @return true, if is catalog successful items
    */
   public boolean isCatalogSuccessfulItems() {
      return catalogSuccessfulItems;
   }

   /**
    * Sets the catalog successful items.
    *
    * @param catalogSuccessfulItems the new catalog successful items
    */
   public void setCatalogSuccessfulItems(boolean catalogSuccessfulItems) {
      this.catalogSuccessfulItems = catalogSuccessfulItems;
   }

   /**
    * Sets the cancel.
    *
    * @param cancel the new cancel
    */
   public void setCancel(boolean cancel) {
      this.cancel = cancel;
   }

}
