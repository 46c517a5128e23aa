/*
 * Stand-in for the contest host's Tester (the nl.moj framework, which this project does not have).
 * It holds the Testable interface that the checker implements, and a main that does the host's
 * part: it loads the Testable named in args[0] and runs each of its tests.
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

  public static void main(String[] args) throws Exception {
    Testable testable = (Testable) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    for (int i = 0; i < testable.getTestCount(); i++) {
      System.out.println(testable.getTestName(i));
      System.out.println(testable.getTestDescription(i));
      String result;
      try {
        result = testable.performTest(i) ? "passed" : "failed";
      } catch (Throwable t) {
        result = "failed: " + t.getMessage();
      }
      System.out.println(result);
      System.out.println();
    }
  }
}
