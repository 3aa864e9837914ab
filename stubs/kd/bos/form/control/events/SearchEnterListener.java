// Stands in for the host platform: a listener of search texts entered.
package kd.bos.form.control.events;

public interface SearchEnterListener {

    void search(SearchEnterEvent evt);
}
