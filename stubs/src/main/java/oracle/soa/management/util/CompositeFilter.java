/*
 * Stand-in for the workflow engine's composite facade: a filter of composites; the empty filter matches all. The engine itself is
 * standin.engine.Engine, in memory.
 */
package oracle.soa.management.util;

public class CompositeFilter {
}
