/*
 * Callback that receives the result string of a finished save.
 */
package com.torsario.cut.paste;

interface GuardadoCompletado{
        void guardadoCompletado(String res);
    }
