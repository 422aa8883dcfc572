// Stand-in for the host platform: a property that refers to another data entity.
package kd.bos.dataentity.metadata;

public interface IComplexProperty extends IDataEntityProperty {
}
