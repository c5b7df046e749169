// Stand-in for Material's TextInputLayout: only the nested interface FeatureAdapter implements.
package com.google.android.material.textfield

class TextInputLayout {
    interface f_2
}
