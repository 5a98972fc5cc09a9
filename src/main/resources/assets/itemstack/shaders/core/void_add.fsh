#version 150
uniform vec4 ColorModulator;
uniform float u_seed,u_strength,u_radius,u_time;
uniform int u_mode;
in vec2 texCoord0;
in vec4 vertexColor;
out vec4 fragColor;
void main(){
float d=length(texCoord0-.5);
float g=u_mode==1?1.-smoothstep(0.,.06,abs(d-u_radius)):clamp(1.-2.*d,0.,1.);
g*=u_strength*(.8+.2*sin(u_time*6.+u_seed));
fragColor=vec4(vec3(.7,.4,1.)*g,g)*vertexColor*ColorModulator;
if(fragColor.a<.01)discard;
}
