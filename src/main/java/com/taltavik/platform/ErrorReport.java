package com.taltavik.platform;

/**
 * An exception reported under a title. Two reports are equal when title and exception text match.
 */
public class ErrorReport {
    public String title;
    public Throwable exception;

    public ErrorReport(String title, Throwable exception) {
        this.title = title;
        this.exception = exception;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ErrorReport)) return false;
        ErrorReport other = (ErrorReport) o;
        return String.valueOf(title).equals(String.valueOf(other.title))
                && String.valueOf(exception).equals(String.valueOf(other.exception));
    }

    @Override
    public int hashCode() {
        return String.valueOf(title).hashCode() * 31 + String.valueOf(exception).hashCode();
    }
}
