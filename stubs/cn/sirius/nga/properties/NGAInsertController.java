package cn.sirius.nga.properties;

/**
 * Stand-in for the NGA ad SDK's insert ad controller.
 */
public class NGAInsertController extends NGAdController {
    NGAInsertController(NGAdListener listener) {
        super(listener);
    }
}
