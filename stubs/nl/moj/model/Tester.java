/*
 * Stand-in for the contest host's Tester (the nl.moj framework, which this project does not have).
 * It holds only the Testable interface that the checker implements.
 */
package nl.moj.model;

public class Tester {

  /**
   * What the host calls on a loaded test class.
   */
  public interface Testable {
    int getTestCount();
    String getTestName(int index);
    String getTestDescription(int index);
    boolean performTest(int index) throws Throwable;
  }
}
