/*
 * Tags each background resource by how its bitmap gets produced.
 */
package ir.velderex.editfilm.resources;

public enum BgResType {
    IMAGE,
    TILE,
    COLOR,
    BLUR
}
