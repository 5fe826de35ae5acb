#!/usr/bin/env python3
"""Writes the data-binding classes, as Android's data-binding compiler does, for the layouts that the
DataBinderMapperImpl files name: for layout x, XBinding (a field for each view with an id, typed by its tag,
static inflate/bind) and XBindingImpl(DataBindingComponent, View); plus androidx.databinding's
DataBinderMapperImpl and DataBindingComponent.  usage: gen-bindings.py LAYOUT_DIR SOURCE_DIR OUT_DIR"""
import glob, os, re, sys
import xml.etree.ElementTree as ET

layout_dir, src_dir, out_dir = sys.argv[1:4]
A = '{http://schemas.android.com/apk/res/android}'
R = 'com.mingle.DutchCupid.R'

bindings = {}  # layout name -> (package, class name)
mappers = []
for mapper in sorted(glob.glob(os.path.join(src_dir, 'com/mingle/*/DataBinderMapperImpl.java'))):
    text = open(mapper).read()
    mappers.append(re.search(r'^package ([\w.]+);', text, re.M).group(1))
    packages = dict((c, p) for p, c in re.findall(r'import ([\w.]+)\.(\w+)BindingImpl;', text))
    for name, cls in re.findall(r'"layout/(\w+)_0"\.equals\(tag\)\)\s*\{\s*return new (\w+)BindingImpl\(', text):
        bindings[name] = (packages.get(cls, mappers[-1] + '.databinding'), cls + 'Binding')

PLAIN = {'View': 'android.view', 'ViewGroup': 'android.view', 'SurfaceView': 'android.view',
         'TextureView': 'android.view', 'WebView': 'android.webkit'}


def view_type(el):
    tag = el.tag
    if tag == 'include':
        name = el.get('layout', '').split('/')[-1]
        return '.'.join(bindings[name]) if name in bindings else 'android.view.View'
    if tag == 'ViewStub':
        return 'androidx.databinding.ViewStubProxy'
    if tag in ('fragment', 'view', 'merge', 'requestFocus'):
        return 'android.view.View'
    return tag if '.' in tag else PLAIN.get(tag, 'android.widget') + '.' + tag


def field_name(view_id):
    parts = view_id.split('_')
    return parts[0] + ''.join(p[:1].upper() + p[1:] for p in parts[1:])


def write(package, cls, body):
    d = os.path.join(out_dir, package.replace('.', '/'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, cls + '.java'), 'w') as f:
        f.write('package %s;\n\n%s' % (package, body))


for name, (package, cls) in sorted(bindings.items()):
    path = os.path.join(layout_dir, name + '.xml')
    root = ET.parse(path).getroot()
    if root.tag == 'layout':
        root = [c for c in root if c.tag != 'data'][0]
    fields, ids = [], {}  # (name, type, binding index)
    for el in root.iter():
        view_id = el.get(A + 'id', '')
        if not view_id.startswith('@'):
            continue
        view_id = view_id.split('/')[-1]
        if view_id in ids:
            continue
        ids[view_id] = 0 if el is root else len([i for i in ids.values() if i]) + 1
        fields.append((field_name(view_id), view_type(el), ids[view_id]))
    count = len([i for i in ids.values() if i]) + 1
    params = ''.join(', %s %s' % (t, n) for n, t, _ in fields)
    decls = ''.join('  public final %s %s;\n' % (t, n) for n, t, _ in fields)
    sets = ''.join('    this.%s = %s;\n' % (n, n) for n, t, _ in fields)
    write(package, cls, '''import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import %(R)s;

public abstract class %(cls)s extends ViewDataBinding {
%(decls)s
  protected %(cls)s(Object bindingComponent, View root, int localFieldCount%(params)s) {
    super(bindingComponent, root, localFieldCount);
%(sets)s  }

  public static %(cls)s inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static %(cls)s inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<%(cls)s>inflateInternal(inflater, R.layout.%(name)s, root, attachToRoot, component);
  }

  public static %(cls)s inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static %(cls)s bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static %(cls)s bind(View view, Object component) {
    return (%(cls)s) bind(component, view, R.layout.%(name)s);
  }
}
''' % locals())

    def arg(n, t, i):
        if t == 'androidx.databinding.ViewStubProxy':
            return 'new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[%d])' % i
        if t.endswith('Binding'):
            return 'bindings[%d] == null ? null : %s.bind((View) bindings[%d])' % (i, t, i)
        return '(%s) bindings[%d]' % (t, i)
    ids_put = ''.join('    sViewsWithIds.put(R.id.%s, %d);\n' % (v, i) for v, i in ids.items() if i)
    args = ''.join(',\n        ' + arg(n, t, i) for n, t, i in fields)
    stubs = ''.join('    %s.setContainingBinding(this);\n' % n for n, t, _ in fields if t.endswith('ViewStubProxy'))
    includes = ''.join('    if (%s != null) executeBindingsOn(%s);\n' % (n, n) for n, t, _ in fields if t.endswith('Binding'))
    write(package, cls + 'Impl', '''import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBindingComponent;
import %(R)s;

public class %(cls)sImpl extends %(cls)s {
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
%(ids_put)s  }
  private long mDirtyFlags = -1;

  public %(cls)sImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, %(count)d, null, sViewsWithIds));
  }

  private %(cls)sImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0%(args)s);
%(stubs)s    setRootTag(root);
    invalidateAll();
  }

  @Override public void invalidateAll() {
    synchronized (this) { mDirtyFlags = 1L; }
    requestRebind();
  }

  @Override public boolean hasPendingBindings() {
    synchronized (this) { return mDirtyFlags != 0; }
  }

  @Override public boolean setVariable(int variableId, Object variable) { return false; }

  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }

  @Override protected void executeBindings() {
    synchronized (this) { mDirtyFlags = 0; }
%(includes)s  }
}
''' % locals())

write('androidx.databinding', 'DataBindingComponent', 'public interface DataBindingComponent {\n}\n')
write('androidx.databinding', 'DataBinderMapperImpl', '''public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
%s  }
}
''' % ''.join('    addMapper(new %s.DataBinderMapperImpl());\n' % p for p in mappers if p == 'com.mingle.twine'))
