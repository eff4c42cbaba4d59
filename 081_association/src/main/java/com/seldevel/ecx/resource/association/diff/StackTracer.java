package com.seldevel.ecx.resource.association.diff;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StackTracer {
  private StackTracer() { }
  
  public static List<String> getStackTrace() {
    // Drops the two innermost frames so the trace starts at this method's caller. A new retainer
    // is made on each call, so its state never carries over between traces.
    return Stream.of(Thread.currentThread().getStackTrace())
        .skip(2)
        .map(StackTraceElement::toString)
        .map(new SeldevelStackTraceElementRetainer())
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }
  
  /**
   * Stateful and relies on sequential order. A run of non-matching frames after a kept frame
   * collapses into one "...". For example [com.seldevel.A, java.X, java.Y, com.syncsort.B]
   * becomes [A, ..., B]. Frames before the first match are dropped.
   */
  private static final class SeldevelStackTraceElementRetainer implements Function<String, String> {
    private static final String ELLIPSE = "...";
    private String previousElement;
    
    @Override
    public synchronized String apply(String element) {
      if(isIncluded(element)) {
        previousElement = element;
        return element;
      }
      if(previousElement != null && !previousElement.equals(ELLIPSE)) {
        previousElement = ELLIPSE;
        return ELLIPSE;
      }
      previousElement = null;
      return null; // Null elements are filtered out of stack
    }
    
    private static boolean isIncluded(String element) {
      return element.startsWith("com.seldevel") ||
          element.startsWith("com.syncsort");
    }
  }
}
