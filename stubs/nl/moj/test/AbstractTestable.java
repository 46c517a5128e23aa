/*
 * Stand-in for the contest host's AbstractTestable (the nl.moj framework, which this project does
 * not have). The checker extends it; nothing calls a member of it.
 */
package nl.moj.test;

public abstract class AbstractTestable {
}
