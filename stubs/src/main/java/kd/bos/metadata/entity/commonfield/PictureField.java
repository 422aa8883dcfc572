// Stand-in for the host platform: a picture field's metadata.
package kd.bos.metadata.entity.commonfield;

public class PictureField extends Field {
}
