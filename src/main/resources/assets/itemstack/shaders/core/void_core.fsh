#version 150
uniform vec4 ColorModulator;
uniform float u_seed,u_strength,u_radius,u_time;
uniform int u_mode;
in vec2 texCoord0;
in vec4 vertexColor;
out vec4 fragColor;
void main(){
vec2 p=(texCoord0-.5)*2.;
if(u_mode==3)p.x*=4.;
float e=clamp(1.-length(p),0.,1.);
float w=.9+.1*sin(u_time*8.+u_seed+e*12.);
vec3 c=mix(vec3(.5,.1,.8),vec3(0.),smoothstep(0.,max(u_radius,.05),e));
fragColor=vec4(c,e*u_strength*w)*vertexColor*ColorModulator;
if(fragColor.a<.01)discard;
}
