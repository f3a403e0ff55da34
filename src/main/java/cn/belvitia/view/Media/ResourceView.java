/*
 * Callback contract with a single method that receives one path string.
 */
package cn.belvitia.view.Media;

public interface ResourceView {

    void getPaths(String path);

}
