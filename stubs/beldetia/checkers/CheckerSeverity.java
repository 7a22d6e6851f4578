// Stand-in for the host toolkit: how serious a checker's finding is.
package beldetia.checkers;

public enum CheckerSeverity {
    ERROR
}
